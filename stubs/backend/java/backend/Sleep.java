// Stand-in backend: the sleep tracker's settings and the nights the app uploads.
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.Duration;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;

/** services/configure_sleep_tracker/ (GET, POST) and activities/bulk/. */
class Sleep {

    /** How the app sends times (SleepTrackerHelper.TIME_FORMAT). */
    static final DateTimeFormatter SENT = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ssZ");
    /** How the settings answer them: UTC, no offset (ConfigureSleepTrackerModel). */
    static final DateTimeFormatter UTC = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");

    static void register(Backend b) {
        b.on("GET", "services/configure_sleep_tracker/", r -> settings(b, r));
        b.on("POST", "services/configure_sleep_tracker/", r -> {
            JsonObject settings = settings(b, r);
            if (r.value("sleep_tracker_status") != null) {
                settings.addProperty("sleep_tracker_status", Boolean.parseBoolean(r.value("sleep_tracker_status")));
            }
            for (String key : new String[]{"sleep_tracker_start_time", "sleep_tracker_end_time"}) {
                if (r.value(key) != null) {
                    settings.addProperty(key, time(r.value(key)).withOffsetSameInstant(ZoneOffset.UTC).format(UTC));
                }
            }
            return settings;
        });
        b.on("POST", "activities/bulk/", r -> {
            JsonObject user = r.user();
            if (!r.json().has("activities") || !r.json().get("activities").isJsonArray()) {
                throw new Backend.Fail(400, "activities: this field is required.");
            }
            int stored = 0;
            for (JsonElement element : r.json().getAsJsonArray("activities")) {
                JsonObject activity = element.getAsJsonObject().deepCopy();
                OffsetDateTime start = time(activity.get("start_time").getAsString());
                OffsetDateTime end = time(activity.get("end_time").getAsString());
                if (end.isBefore(start)) {
                    throw new Backend.Fail(400, "end_time: must not be before start_time.");
                }
                activity.addProperty("user", user.get("pk").getAsInt());
                activity.addProperty("date", end.toLocalDate().toString());
                activity.addProperty("minutes", Duration.ofSeconds(Long.parseLong(activity.get("duration").getAsString())).toMinutes());
                b.insert("activities", activity);
                stored++;
            }
            JsonObject reply = new JsonObject();
            reply.addProperty("created", stored);
            return reply;
        });
    }

    /** The user's sleep-tracker row of services/, made (tracker off) on first use. */
    static JsonObject settings(Backend b, Backend.Request r) {
        JsonObject row = Trackers.connected(b, r, "sleep_tracker");
        if (row == null) {
            row = new JsonObject();
            row.addProperty("user", r.user().get("pk").getAsInt());
            row.addProperty("name", "sleep_tracker");
            row.addProperty("sleep_tracker_status", false);
            row.add("sleep_tracker_start_time", null);
            row.add("sleep_tracker_end_time", null);
            row = b.insert("services", row);
        }
        return row;
    }

    static OffsetDateTime time(String text) {
        try {
            return OffsetDateTime.parse(text, SENT);
        } catch (DateTimeParseException e) {
            throw new Backend.Fail(400, "Invalid time: " + text);
        }
    }
}
