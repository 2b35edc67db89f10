// Stand-in backend: the points leaderboard, ranked from the step points it holds.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Comparator;
import java.util.List;

/**
 * leaderboard/ (the organisation's users by points, and its teams) and leaderboard/top_ten/.
 * A day's steps give one point a full hundred, as on the dashboard; equal points share a rank.
 */
class Leaderboard {

    static void register(Backend b) {
        b.on("GET", "leaderboard/", r -> leaderboard(b, r.user(), Integer.MAX_VALUE));
        b.on("GET", "leaderboard/top_ten/", r -> leaderboard(b, r.user(), 10));
    }

    static JsonObject leaderboard(Backend b, JsonObject user, int limit) {
        List<JsonObject> members = b.where("users", "organisation", user.get("organisation").getAsInt());
        members.sort(Comparator.comparingLong(member -> -points(b, member)));
        JsonArray users = new JsonArray();
        for (JsonObject member : members) {
            long points = points(b, member);
            int ahead = 0;
            for (JsonObject other : members) {
                if (points(b, other) > points) {
                    ahead++;
                }
            }
            if (users.size() < limit) {
                JsonObject row = Weightloss.person(b, member, ahead + 1);
                row.addProperty("total_points", points);
                JsonArray teams = new JsonArray();
                teams.add(b.find("teams", "pk", member.get("team").getAsInt()).get("name").getAsString());
                row.add("teams", teams);
                users.add(row);
            }
        }
        JsonObject reply = new JsonObject();
        reply.add("users", users);
        if (limit == Integer.MAX_VALUE) {
            reply.add("teams", teams(b, user, users));
        }
        return reply;
    }

    /** Each team by name: its total and average points, members and rank; equal totals share a rank. */
    static JsonObject teams(Backend b, JsonObject user, JsonArray users) {
        List<JsonObject> teams = b.where("teams", "organisation", user.get("organisation").getAsInt());
        JsonObject reply = new JsonObject();
        for (JsonObject team : teams) {
            String name = team.get("name").getAsString();
            long total = total(b, team);
            int ahead = 0;
            for (JsonObject other : teams) {
                long points = total(b, other);
                if (points > total) {
                    ahead++;
                }
            }
            JsonArray members = new JsonArray();
            for (JsonElement member : users) {
                if (member.getAsJsonObject().getAsJsonArray("teams").get(0).getAsString().equals(name)) {
                    members.add(member);
                }
            }
            int count = b.where("users", "team", team.get("pk").getAsInt()).size();
            JsonObject row = new JsonObject();
            row.addProperty("rank", ahead + 1);
            row.addProperty("total_points", total);
            row.addProperty("avg_points", count == 0 ? 0 : total / count);
            row.addProperty("members_count", count);
            row.add("users", members);
            reply.add(name, row);
        }
        return reply;
    }

    static long total(Backend b, JsonObject team) {
        long total = 0;
        for (JsonObject member : b.where("users", "team", team.get("pk").getAsInt())) {
            total += points(b, member);
        }
        return total;
    }

    static long points(Backend b, JsonObject member) {
        long points = 0;
        for (JsonObject row : b.where("steps", "user", member.get("pk").getAsInt())) {
            points += row.get("steps").getAsLong() / Dashboard.STEPS_PER_POINT;
        }
        return points;
    }

    private Leaderboard() {
    }
}
