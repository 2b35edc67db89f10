package sleep.db;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;

import java.util.List;

@Dao
public interface SleepDao {
    @Insert
    void insertSleep(Sleep sleep);

    @Query("SELECT * FROM sleep ORDER BY eventAt, id")
    List<Sleep> getAllRecords();

    /**
     * The events of the night being recorded (true) or of the ended nights (false), oldest first.
     */
    @Query("SELECT * FROM sleep WHERE active = :active ORDER BY eventAt, id")
    List<Sleep> loadSleepRecords(boolean active);

    /**
     * Ends the night being recorded.
     */
    @Query("UPDATE sleep SET active = 0 WHERE active = 1")
    void deactivateSleepRecords();

    @Query("DELETE FROM sleep")
    void clearTable();
}
