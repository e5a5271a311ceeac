package com.briraria.sia.model

import androidx.room.Embedded
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * One entry of the assistant conversation, stored in the ScriptModel table. type is "nlp" (a bot
 * line), "user" (an option), "header" (a day label), "flight", "poi" or "navigate" (a search
 * result: the flight in searchedFlight, or the POI as JSON in searchedPoi). result 2 marks an
 * option already picked, 4 the option that restarts the chat. The flight's columns are embedded
 * under their own names and are all null when there is no flight.
 */
@Entity
data class ScriptModel(
    @PrimaryKey(autoGenerate = true)
    var script_id: Int = 0,
    var text: String,
    var scripttext: ArrayList<String>,
    var command: String,
    var type: String,
    var providesresult: Boolean,
    var time: Long,
    @Embedded
    var searchedFlight: Flight? = null,
    var searchedPoi: String? = null,
    var result: Int = 0
)
