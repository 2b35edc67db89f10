// Stand-in backend: recorded activities and health stats.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.time.Duration;
import java.time.LocalDate;
import java.time.OffsetDateTime;
import java.time.format.DateTimeParseException;
import java.util.List;

/**
 * activities/ (one recorded activity, kept with the uploaded nights of {@link Sleep}; {@link Profile}'s
 * history/ shows them) and user-stat/ (the heights and weights of {@link Weightloss}).
 */
class History {

    static void register(Backend b) {
        b.on("POST", "activities/", r -> {
            JsonObject user = r.user();
            String type = r.value("activity_type");
            if (type == null || type.trim().isEmpty()) {
                throw new Backend.Fail(400, "activity_type: this field is required.");
            }
            OffsetDateTime start = time(r.value("start_time"));
            OffsetDateTime end = time(r.value("end_time"));
            if (!end.isAfter(start)) {
                throw new Backend.Fail(400, "end_time: must be after start_time.");
            }
            JsonObject activity = new JsonObject();
            activity.addProperty("user", Weightloss.pk(user));
            activity.addProperty("activity_type", type.trim());
            activity.addProperty("source", r.value("source"));
            activity.addProperty("start_time", r.value("start_time"));
            activity.addProperty("end_time", r.value("end_time"));
            activity.addProperty("steps", String.valueOf((long) Weightloss.number(r.value("steps"))));
            activity.addProperty("duration", String.valueOf(Duration.between(start, end).getSeconds()));
            activity.addProperty("date", end.toLocalDate().toString());
            activity.addProperty("minutes", Duration.between(start, end).toMinutes());
            return b.insert("activities", activity);
        });
        b.on("GET", "user-stat/", r -> stats(b, r.user()));
        b.on("POST", "user-stat/", r -> {
            JsonObject user = r.user();
            double height = Weightloss.number(r.value("height"));
            double weight = Weightloss.number(r.value("weight"));
            if (weight <= 0 || height != 0 && (height < 0.91 || height > 3)) {
                throw new Backend.Fail(400, "Give a weight, and a height between 0.91 and 3 m.");
            }
            String today = LocalDate.now().toString();
            JsonObject row = null;
            for (JsonObject old : b.where("weights", "user", Weightloss.pk(user))) {
                if (old.get("date").getAsString().equals(today)) {
                    row = old;
                }
            }
            if (row == null) {
                row = new JsonObject();
                row.addProperty("user", Weightloss.pk(user));
                row.addProperty("date", today);
                b.insert("weights", row);
            }
            row.addProperty("height", height);
            row.addProperty("weight", weight);
            return stats(b, user);
        });
    }

    /** The user's heights and weights, the latest first, each with its BMI. */
    static JsonObject stats(Backend b, JsonObject user) {
        JsonArray results = new JsonArray();
        List<JsonObject> rows = Weightloss.weights(b, Weightloss.pk(user));
        for (int i = rows.size() - 1; i >= 0; i--) {
            JsonObject row = rows.get(i);
            LocalDate day = LocalDate.parse(row.get("date").getAsString());
            double height = Weightloss.latest(b, Weightloss.pk(user), "height", day);
            JsonObject stat = new JsonObject();
            stat.addProperty("date", row.get("date").getAsString());
            stat.addProperty("height", height);
            stat.addProperty("weight", row.get("weight").getAsDouble());
            stat.addProperty("bmi", Weightloss.round(Weightloss.bmi(row.get("weight").getAsDouble(), height)));
            results.add(stat);
        }
        JsonObject reply = new JsonObject();
        reply.add("results", results);
        return reply;
    }

    static LocalDate date(String text) {
        try {
            return LocalDate.parse(String.valueOf(text));
        } catch (DateTimeParseException e) {
            throw new Backend.Fail(400, "Invalid date: " + text);
        }
    }

    static OffsetDateTime time(String text) {
        if (text == null) {
            throw new Backend.Fail(400, "start_time and end_time are required.");
        }
        return Sleep.time(text);
    }

    private History() {
    }
}
