/*
 * Room access to sleep_info rows: insert a night, read nights by upload state, mark all as
 * uploaded, or empty the table.
 */
package sleep.db;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;

import java.util.List;

@Dao
public interface SleepInfoDao {
    @Insert
    void insertSleepInfo(SleepInfo sleepInfo);

    /**
     * Oldest night first; passing false gives the nights still waiting for upload.
     */
    @Query("SELECT * FROM sleep_info WHERE synced = :synced ORDER BY sleepEndTime")
    List<SleepInfo> loadSleepInfoRecords(boolean synced);

    /**
     * Marks every night as uploaded.
     */
    @Query("UPDATE sleep_info SET synced = 1 WHERE synced = 0")
    void updateSleepRecords();

    @Query("DELETE FROM sleep_info")
    void clearTable();
}
