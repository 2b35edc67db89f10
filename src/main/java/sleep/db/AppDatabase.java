/*
 * Keeps one Room database per process. It is built lazily on the first request, using
 * double-checked locking on the volatile instance, and it hands out the DAOs for the sleep and
 * sleep_info tables.
 */
package sleep.db;

import android.content.Context;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;

/**
 * The sleep tracker's database. The callers query it on the main thread.
 */
@Database(entities = {Sleep.class, SleepInfo.class}, version = 1, exportSchema = false)
public abstract class AppDatabase extends RoomDatabase {

    public static volatile AppDatabase instance;

    public static AppDatabase getDatabaseInstance(Context context) {
        // The outer check skips the lock once the database exists; the inner one stops two racing
        // threads from both building it.
        if (instance == null) {
            synchronized (AppDatabase.class) {
                if (instance == null) {
                    // The application context keeps the singleton from holding an Activity;
                    // allowMainThreadQueries stops Room from throwing on main-thread calls.
                    instance = Room.databaseBuilder(context.getApplicationContext(), AppDatabase.class, "sleep_tracker.db")
                            .allowMainThreadQueries()
                            .build();
                }
            }
        }
        return instance;
    }

    public abstract SleepDao sleepDao();

    public abstract SleepInfoDao sleepInfoDao();
}
