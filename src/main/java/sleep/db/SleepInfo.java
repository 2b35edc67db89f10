package sleep.db;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * One recorded night: when it ended and how long was slept (ms). Unsynced nights are uploaded.
 */
@Entity(tableName = "sleep_info")
public class SleepInfo {
    @PrimaryKey(autoGenerate = true)
    public int id;
    public long sleepEndTime;
    public long duration;
    public boolean synced;

    public SleepInfo(long sleepEndTime, long duration, boolean synced) {
        this.sleepEndTime = sleepEndTime;
        this.duration = duration;
        this.synced = synced;
    }

    public long getSleepEndTime() {
        return sleepEndTime;
    }

    public long getDuration() {
        return duration;
    }
}
