// Stand-in backend: the dashboard reply (total-points/), computed from the steps it holds.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.util.List;

/** total-points/: the day's steps, points and rank of the user, and the organisation's challenge. */
class Dashboard {

    /** One point for each full hundred steps. */
    static final int STEPS_PER_POINT = 100;

    static void register(Backend b) {
        b.on("POST", "total-points/", r -> {
            JsonObject user = r.user();
            String date = r.value("date") == null ? LocalDate.now().toString() : r.value("date");
            return totalPoints(b, user, LocalDate.parse(date));
        });
    }

    static JsonObject totalPoints(Backend b, JsonObject user, LocalDate date) {
        int pk = user.get("pk").getAsInt();
        int organisation = user.get("organisation").getAsInt();
        List<JsonObject> members = b.where("users", "organisation", organisation);
        long mine = steps(b, pk, date, date);
        int ahead = 0;
        for (JsonObject member : members) {
            if (steps(b, member.get("pk").getAsInt(), date, date) > mine) {
                ahead++;
            }
        }
        int rank = ahead + 1;

        JsonObject reply = new JsonObject();
        reply.addProperty("email", user.get("email").getAsString());
        // The connected steps tracker, else the one the user signed up with.
        String tracker = user.get("tracker").getAsString();
        for (JsonObject service : b.where("services", "user", pk)) {
            if (!service.get("name").getAsString().equals("sleep_tracker") && !Trackers.ACTIVITY.contains(service.get("name").getAsString()))
                tracker = service.get("name").getAsString();
        }
        reply.addProperty("tracker", tracker);
        reply.addProperty("last_sync_date", lastSyncDate(b, pk));
        reply.addProperty("allow_sleep_activities", user.has("allow_sleep_activities") && user.get("allow_sleep_activities").getAsBoolean());
        reply.addProperty("display_activity_trackers", user.has("display_activity_trackers") && user.get("display_activity_trackers").getAsBoolean());
        reply.addProperty("is_googlefit_enabled", user.has("is_googlefit_enabled") && user.get("is_googlefit_enabled").getAsBoolean());
        reply.addProperty("rank", String.valueOf(rank));
        reply.addProperty("percentile_rank", String.valueOf(Math.round(100.0 * rank / members.size())));
        reply.addProperty("badge_counter", unread(b, pk));
        reply.addProperty("organization_name", b.find("organisations", "pk", organisation).get("display_name").getAsString());
        reply.addProperty("organization_total_users", String.valueOf(members.size()));
        JsonObject stepPoints = new JsonObject();
        stepPoints.addProperty("total_steps", mine);
        stepPoints.addProperty("total_points", mine / STEPS_PER_POINT);
        reply.add("step_points", stepPoints);
        reply.add("events_pending_feedback", Events.pendingFeedback(b, user));

        JsonObject challenge = user.has("challenge") ? b.find("challenges", "pk", user.get("challenge").getAsInt()) : null;
        if (challenge != null) {
            if (challenge.has("daily_target")) {
                reply.addProperty("daily_target", challenge.get("daily_target").getAsString());
            }
            reply.add("challenge", challenge(b, challenge, organisation, date));
            if ("weight_loss".equals(challenge.get("challenge_type").getAsString())) {
                reply.add("meal_stats", Weightloss.mealStats(b, user));
            }
        }
        return reply;
    }

    /** The challenge with the organisation's steps since its start, its tiers and where they stand. */
    static JsonObject challenge(Backend b, JsonObject challenge, int organisation, LocalDate date) {
        JsonObject reply = challenge.deepCopy();
        if (!challenge.has("tiers")) {
            return reply;
        }
        long score = 0;
        for (JsonObject member : b.where("users", "organisation", organisation)) {
            score += steps(b, member.get("pk").getAsInt(), LocalDate.parse(challenge.get("start_date").getAsString()), date);
        }
        JsonArray tiers = new JsonArray();
        JsonObject current = null;
        JsonObject next = null;
        for (JsonElement element : challenge.getAsJsonArray("tiers")) {
            JsonObject tier = element.getAsJsonObject().deepCopy();
            tiers.add(tier);
            if (current == null && score < tier.get("max_score").getAsLong()) {
                current = tier;
            } else if (current != null && next == null) {
                next = tier;
            }
        }
        if (current == null) {
            current = tiers.get(tiers.size() - 1).getAsJsonObject();
        }
        reply.add("tiers", tiers);
        reply.add("current_tier", current);
        if (next != null) {
            reply.add("next_tier", next);
        }
        reply.addProperty("current_score", score);
        reply.addProperty("target_score", tiers.get(tiers.size() - 1).getAsJsonObject().get("max_score").getAsLong());
        return reply;
    }

    /** The user's steps from one date to another, both included. */
    static long steps(Backend b, int user, LocalDate from, LocalDate to) {
        long total = 0;
        for (JsonObject row : b.where("steps", "user", user)) {
            LocalDate day = LocalDate.parse(row.get("date").getAsString());
            if (!day.isBefore(from) && !day.isAfter(to)) {
                total += row.get("steps").getAsLong();
            }
        }
        return total;
    }

    static String lastSyncDate(Backend b, int user) {
        String last = "";
        for (JsonObject row : b.where("steps", "user", user)) {
            String day = row.get("date").getAsString();
            if (day.compareTo(last) > 0) {
                last = day;
            }
        }
        return last;
    }

    static int unread(Backend b, int user) {
        int count = 0;
        for (JsonObject row : b.where("notifications", "user", user)) {
            if (!row.get("is_read").getAsBoolean()) {
                count++;
            }
        }
        return count;
    }

    private Dashboard() {
    }
}
