/*
 * Room DAO for ScriptModel rows. Reads come back as RxJava streams, while the writes are plain
 * blocking calls that must run off the main thread.
 */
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
     * The Flowable emits the whole list again every time the ScriptModel table changes.
     */
    @Query("select * from ScriptModel")
    fun getAllScript(): Flowable<List<ScriptModel>>

    /**
     * This Single fails when no row has this text.
     */
    @Query("select * from ScriptModel where text = :text ")
    fun getScriptByText(text: String): Single<ScriptModel>?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(scriptModel: ScriptModel)

    /**
     * Update and delete match rows by primary key.
     */
    @Update
    fun update(scriptModel: ScriptModel)

    @Delete
    fun deleteScriptModel(scriptModel: ScriptModel)
}
