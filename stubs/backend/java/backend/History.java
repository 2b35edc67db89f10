// Stand-in backend: the activity history (steps and recorded activities by day), recorded activities and health stats.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.time.Duration;
import java.time.LocalDate;
import java.time.OffsetDateTime;
import java.time.format.DateTimeParseException;
import java.util.List;

/**
 * history/ (a day per date from from_date to to_date, of the user or another of the organisation),
 * activities/ (one recorded activity, kept with the uploaded nights of {@link Sleep}), user-stat/
 * (the heights and weights of {@link Weightloss}) and the profile's visibility (PATCH users/current/).
 */
class History {

    /** Steps walked in a minute, to give the steps of a day a duration. */
    static final int STEPS_PER_MINUTE = 100;

    static void register(Backend b) {
        b.on("POST", "history/", r -> {
            JsonObject user = r.user();
            if (r.value("user") != null) {
                JsonObject other = b.find("users", "pk", r.value("user"));
                if (other == null || !other.get("organisation").equals(user.get("organisation"))) {
                    throw new Backend.Fail(404, "Not found.");
                }
                user = other;
            }
            LocalDate from = date(r.value("from_date"));
            LocalDate to = date(r.value("to_date"));
            if (to.isBefore(from) || from.plusDays(400).isBefore(to)) {
                throw new Backend.Fail(400, "Invalid date range.");
            }
            JsonArray days = new JsonArray();
            for (LocalDate day = from; !day.isAfter(to); day = day.plusDays(1)) {
                days.add(day(b, Weightloss.pk(user), day.toString()));
            }
            JsonObject reply = new JsonObject();
            reply.add("history_data", days);
            return reply;
        });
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
        b.on("PATCH", "users/current/", r -> {
            JsonObject user = r.user();
            if (r.value("publicly_visible") != null) {
                user.addProperty("publicly_visible", Boolean.parseBoolean(r.value("publicly_visible")));
            }
            return Auth.profile(b, user);
        });
    }

    /** The day's steps (its duration at {@link #STEPS_PER_MINUTE}), then the activities that ended on it. */
    static JsonObject day(Backend b, int user, String date) {
        long steps = 0;
        for (JsonObject row : b.where("steps", "user", user)) {
            if (row.get("date").getAsString().equals(date)) {
                steps += row.get("steps").getAsLong();
            }
        }
        JsonArray activities = new JsonArray();
        activities.add(activity("steps", steps, steps / STEPS_PER_MINUTE));
        for (JsonObject row : b.where("activities", "user", user)) {
            if (row.get("date").getAsString().equals(date)) {
                activities.add(activity(row.get("activity_type").getAsString(),
                        (long) Weightloss.number(row.get("steps").getAsString()), row.get("minutes").getAsLong()));
            }
        }
        JsonObject day = new JsonObject();
        day.addProperty("date", date);
        day.add("activities", activities);
        return day;
    }

    static JsonObject activity(String source, long amount, long minutes) {
        JsonObject activity = new JsonObject();
        activity.addProperty("source", source);
        activity.addProperty("amount", amount);
        activity.addProperty("duration", minutes);
        return activity;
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
