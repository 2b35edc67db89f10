package sleep.db;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * One sleep tracker event: ST (device locked, sleep starts), PC (movement while locked) or ET
 * (device woke). Events of the night being recorded are active; ending the night deactivates them.
 */
@Entity(tableName = "sleep")
public class Sleep {
    @PrimaryKey(autoGenerate = true)
    public int id;
    /**
     * The configured start and finish labels at the time of the event, such as "23:0" and "7:0".
     */
    public String sleepStartTime;
    public String sleepEndTime;
    public String eventType;
    public long eventAt;
    /**
     * The event's day, in SleepTrackerHelper.DATE_FORMAT.
     */
    public String date;
    public boolean synced;
    public boolean active;

    public Sleep(String sleepStartTime, String sleepEndTime, String eventType, long eventAt, String date, boolean synced, boolean active) {
        this.sleepStartTime = sleepStartTime;
        this.sleepEndTime = sleepEndTime;
        this.eventType = eventType;
        this.eventAt = eventAt;
        this.date = date;
        this.synced = synced;
        this.active = active;
    }

    public String getEventType() {
        return eventType;
    }

    public long getEventAt() {
        return eventAt;
    }

    @NonNull
    @Override
    public String toString() {
        return eventType + "@" + eventAt;
    }
}
