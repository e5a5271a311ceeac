package com.briraria.sia.db

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.briraria.sia.model.ScriptModel
import io.reactivex.Flowable
import io.reactivex.Single

@Dao
interface NotiScriptDao {
    /**
     * The query names the script_message table, so ScriptModel's table name must match it or Room
     * fails at compile time.
     */
    @Query("select * from script_message")
    fun getAllScript(): Flowable<List<ScriptModel>>

    /**
     * Matches on the text column. When nothing matches, the Single fails with
     * EmptyResultSetException.
     */
    @Query("select * from script_message where text = :text ")
    fun getScriptById(text: String): Single<ScriptModel>?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(scriptModel: ScriptModel)

    @Update
    fun update(scriptModel: ScriptModel)

    @Delete
    fun deleteScriptModel(scriptModel: ScriptModel)
}
