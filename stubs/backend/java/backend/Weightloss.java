// Stand-in backend: the weight-loss challenge, its leaderboards and meals, computed from the weights, steps and meals it holds.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * challenges/challenges, challenges/dashboard/, challenges/capture/, challenges/progress/,
 * challenges/leaderboard/, user-stat/latest/, meals,
 * meals/favorites/ and meal_captures/. Weights are rows {user, date, height (m), weight (kg)};
 * a user's loss is counted from the first weight logged to the latest.
 */
class Weightloss {

    static void register(Backend b) {
        b.on("GET", "challenges/challenges", r -> {
            JsonObject user = r.user();
            JsonObject challenge = challenge(b, user);
            JsonObject reply = new JsonObject();
            reply.addProperty("name", challenge.get("name").getAsString());
            reply.addProperty("icon", Events.text(challenge, "icon"));
            reply.addProperty("days_left", daysLeft(challenge));
            reply.addProperty("total_lost_weight", round(organisationChange(b, user)));
            return reply;
        });
        b.on("GET", "user-stat/latest/", r -> {
            JsonObject user = r.user();
            JsonObject reply = new JsonObject();
            double height = latest(b, pk(user), "height", LocalDate.now());
            double weight = latest(b, pk(user), "weight", LocalDate.now());
            reply.addProperty("height", height == 0 ? null : String.valueOf(height));
            reply.addProperty("weight", weight == 0 ? null : String.valueOf(weight));
            return reply;
        });
        b.on("GET", "challenges/dashboard/", r -> {
            JsonObject user = r.user();
            int pk = pk(user);
            double height = latest(b, pk, "height", LocalDate.now());
            double weight = latest(b, pk, "weight", LocalDate.now());
            JsonObject reply = new JsonObject();
            reply.addProperty("rank", (double) rankOf(b, ranked(b, user), percentageLost(b, pk, LocalDate.now()), LocalDate.now()));
            reply.addProperty("days_left", daysLeft(challenge(b, user)));
            reply.addProperty("weight", weight);
            reply.addProperty("height", height);
            reply.addProperty("bmi", bmi(weight, height));
            reply.addProperty("total_lost_weight", round(organisationChange(b, user)));
            double first = first(b, pk);
            reply.addProperty("total_weight_loss_by_user", first == 0 ? null : round(first - weight));
            JsonArray range = new JsonArray();
            range.add(round(18.5 * height * height));
            range.add(round(24.9 * height * height));
            reply.add("ideal_weight_range", range);
            return reply;
        });
        b.on("POST", "challenges/capture/", r -> {
            JsonObject user = r.user();
            double height = number(r.value("height"));
            double weight = number(r.value("weight"));
            if (height != 0 && (height < 0.91 || height > 3)) {
                throw new Backend.Fail(400, "Height must be between 0.91 and 3 m.");
            }
            String today = LocalDate.now().toString();
            JsonObject row = null;
            for (JsonObject old : b.where("weights", "user", pk(user))) {
                if (old.get("date").getAsString().equals(today)) {
                    row = old;
                }
            }
            if (row == null) {
                row = new JsonObject();
                row.addProperty("user", pk(user));
                row.addProperty("date", today);
                b.insert("weights", row);
            }
            row.addProperty("height", height);
            row.addProperty("weight", weight);
            return row;
        });
        b.on("GET", "challenges/progress/", r -> progress(b, r.user()));
        b.on("GET", "challenges/leaderboard/", r -> leaderboard(b, r.user()));
        b.on("GET", "meals", r -> {
            r.user();
            String search = r.value("search") == null ? "" : r.value("search").toLowerCase();
            JsonArray results = new JsonArray();
            for (JsonElement meal : b.table("meals")) {
                if (meal.getAsJsonObject().get("name").getAsString().toLowerCase().contains(search)) {
                    results.add(meal);
                }
            }
            JsonObject reply = new JsonObject();
            reply.add("results", results);
            return reply;
        });
        b.on("GET", "meals/favorites/", r -> {
            JsonArray meals = new JsonArray();
            for (JsonObject favorite : b.where("meal_favorites", "user", pk(r.user()))) {
                meals.add(b.find("meals", "pk", favorite.get("meal").getAsInt()));
            }
            return meals;
        });
        b.on("POST", "meal_captures/", r -> {
            JsonObject user = r.user();
            JsonElement meal = r.json().get("meal");
            if (meal == null || meal.isJsonNull() || b.find("meals", "pk", meal.getAsInt()) == null) {
                throw new Backend.Fail(400, "No such meal.");
            }
            JsonObject row = new JsonObject();
            row.addProperty("user", pk(user));
            row.addProperty("meal", meal.getAsInt());
            row.addProperty("date", LocalDate.now().toString());
            return b.insert("meal_captures", row);
        });
    }

    /** The dashboard's meal section: today's calories from the meals the user logged. */
    static JsonObject mealStats(Backend b, JsonObject user) {
        int calories = 0;
        for (JsonObject capture : b.where("meal_captures", "user", pk(user))) {
            if (capture.get("date").getAsString().equals(LocalDate.now().toString())) {
                calories += b.find("meals", "pk", capture.get("meal").getAsInt()).get("calories").getAsInt();
            }
        }
        JsonObject stats = new JsonObject();
        stats.addProperty("calories", calories);
        return stats;
    }

    static int pk(JsonObject user) {
        return user.get("pk").getAsInt();
    }

    static JsonObject challenge(Backend b, JsonObject user) {
        JsonObject challenge = user.has("challenge") ? b.find("challenges", "pk", user.get("challenge").getAsInt()) : null;
        if (challenge == null || !"weight_loss".equals(challenge.get("challenge_type").getAsString())) {
            throw new Backend.Fail(404, "You are not in a weight-loss challenge.");
        }
        return challenge;
    }

    static long daysLeft(JsonObject challenge) {
        LocalDate end = LocalDate.parse(challenge.get("start_date").getAsString()).plusDays(challenge.get("days").getAsLong());
        return ChronoUnit.DAYS.between(LocalDate.now(), end);
    }

    static double number(String text) {
        try {
            return text == null || text.isEmpty() ? 0 : Double.parseDouble(text);
        } catch (NumberFormatException e) {
            throw new Backend.Fail(400, "Not a number: " + text);
        }
    }

    static double round(double value) {
        return Math.round(value * 10) / 10.0;
    }

    static double bmi(double weight, double height) {
        return weight == 0 || height == 0 ? 0 : weight / (height * height);
    }

    /** The user's weight rows in date order. */
    static List<JsonObject> weights(Backend b, int user) {
        List<JsonObject> rows = b.where("weights", "user", user);
        rows.sort(Comparator.comparing(row -> row.get("date").getAsString()));
        return rows;
    }

    /** The latest non-zero height or weight on or before the day, 0 if none. */
    static double latest(Backend b, int user, String key, LocalDate day) {
        double value = 0;
        for (JsonObject row : weights(b, user)) {
            if (row.get(key).getAsDouble() > 0 && !LocalDate.parse(row.get("date").getAsString()).isAfter(day)) {
                value = row.get(key).getAsDouble();
            }
        }
        return value;
    }

    static double first(Backend b, int user) {
        for (JsonObject row : weights(b, user)) {
            if (row.get("weight").getAsDouble() > 0) {
                return row.get("weight").getAsDouble();
            }
        }
        return 0;
    }

    /** Share of the first weight lost by the day, 0 without weights. */
    static double percentageLost(Backend b, int user, LocalDate day) {
        double first = first(b, user);
        double latest = latest(b, user, "weight", day);
        return first == 0 || latest == 0 ? 0 : (first - latest) * 100 / first;
    }

    /** The organisation's members in the challenge or with a weight logged. */
    static List<JsonObject> participants(Backend b, JsonObject user) {
        List<JsonObject> members = new ArrayList<>();
        for (JsonObject member : b.where("users", "organisation", user.get("organisation").getAsInt())) {
            if (String.valueOf(member.get("challenge")).equals(String.valueOf(user.get("challenge"))) || first(b, pk(member)) > 0) {
                members.add(member);
            }
        }
        return members;
    }

    /** Sum of the participants' changes of weight: negative is a loss. */
    static double organisationChange(Backend b, JsonObject user) {
        double change = 0;
        for (JsonObject member : participants(b, user)) {
            double first = first(b, pk(member));
            if (first > 0) {
                change += latest(b, pk(member), "weight", LocalDate.now()) - first;
            }
        }
        return change;
    }

    /** Participants, most lost first. */
    static List<JsonObject> ranked(Backend b, JsonObject user) {
        List<JsonObject> members = participants(b, user);
        LocalDate today = LocalDate.now();
        members.sort(Comparator.comparingDouble(member -> -percentageLost(b, pk(member), today)));
        return members;
    }

    static JsonObject person(Backend b, JsonObject member, int rank) {
        JsonObject row = new JsonObject();
        row.addProperty("pk", pk(member));
        row.addProperty("name", member.get("first_name").getAsString() + " " + member.get("last_name").getAsString());
        row.add("email", member.get("email"));
        row.addProperty("profile_pic_url", member.get("profile_pic").getAsString());
        row.addProperty("publicly_visible", member.get("publicly_visible").getAsBoolean());
        row.addProperty("rank", rank);
        return row;
    }

    static JsonObject leaderboard(Backend b, JsonObject user) {
        challenge(b, user);
        LocalDate today = LocalDate.now();
        List<JsonObject> ranked = ranked(b, user);
        JsonArray users = new JsonArray();
        List<Integer> teamOrder = new ArrayList<>();
        List<double[]> teamShares = new ArrayList<>();
        for (JsonObject member : ranked) {
            double lost = percentageLost(b, pk(member), today);
            JsonObject row = person(b, member, rankOf(b, ranked, lost, today));
            row.addProperty("percentage_lost", round(lost));
            users.add(row);
            int team = member.get("team").getAsInt();
            if (!teamOrder.contains(team)) {
                teamOrder.add(team);
                teamShares.add(new double[2]);
            }
            double[] share = teamShares.get(teamOrder.indexOf(team));
            share[0] += lost;
            share[1]++;
        }
        List<Integer> teams = new ArrayList<>(teamOrder);
        teams.sort(Comparator.comparingDouble(team -> {
            double[] share = teamShares.get(teamOrder.indexOf(team));
            return -share[0] / share[1];
        }));
        JsonArray teamRows = new JsonArray();
        for (int team : teams) {
            JsonObject row = new JsonObject();
            row.addProperty("name", b.find("teams", "pk", team).get("name").getAsString());
            JsonArray members = new JsonArray();
            for (JsonElement member : users) {
                if (b.find("users", "pk", member.getAsJsonObject().get("pk").getAsInt()).get("team").getAsInt() == team) {
                    members.add(member);
                }
            }
            row.add("users", members);
            teamRows.add(row);
        }
        JsonArray top = new JsonArray();
        for (int i = 0; i < Math.min(3, users.size()); i++) {
            top.add(users.get(i));
        }
        JsonObject reply = new JsonObject();
        reply.add("users", users);
        reply.add("top_users", top);
        reply.add("teams", teamRows);
        return reply;
    }

    /** One more than the number of participants who lost a larger share by the day. */
    static int rankOf(Backend b, List<JsonObject> ranked, double lost, LocalDate day) {
        int ahead = 0;
        for (JsonObject member : ranked) {
            if (percentageLost(b, pk(member), day) > lost) {
                ahead++;
            }
        }
        return ahead + 1;
    }

    /** Weekly shares lost since the challenge's start: the user's, the team's and the organisation's average. */
    static JsonObject progress(Backend b, JsonObject user) {
        JsonObject challenge = challenge(b, user);
        LocalDate start = LocalDate.parse(challenge.get("start_date").getAsString());
        long weeks = ChronoUnit.DAYS.between(start, LocalDate.now()) / 7 + 1;
        List<JsonObject> participants = participants(b, user);
        JsonArray users = new JsonArray();
        JsonArray team = new JsonArray();
        JsonArray org = new JsonArray();
        for (int week = 1; week <= weeks; week++) {
            LocalDate end = start.plusDays(7L * week - 1);
            JsonObject mine = new JsonObject();
            mine.addProperty("week", "W" + week);
            mine.addProperty("percentage_lost", round(percentageLost(b, pk(user), end)));
            users.add(mine);
            double teamSum = 0;
            double orgSum = 0;
            int teamCount = 0;
            for (JsonObject member : participants) {
                double lost = percentageLost(b, pk(member), end);
                orgSum += lost;
                if (member.get("team").equals(user.get("team"))) {
                    teamSum += lost;
                    teamCount++;
                }
            }
            team.add(average(teamCount == 0 ? 0 : teamSum / teamCount));
            org.add(average(participants.isEmpty() ? 0 : orgSum / participants.size()));
        }
        JsonObject reply = new JsonObject();
        reply.add("users", users);
        reply.add("teams", group(b.find("teams", "pk", user.get("team").getAsInt()).get("name").getAsString(), team));
        reply.add("org", group(b.find("organisations", "pk", user.get("organisation").getAsInt()).get("display_name").getAsString(), org));
        return reply;
    }

    static JsonObject average(double value) {
        JsonObject row = new JsonObject();
        row.addProperty("avg_percentage_lost", round(value));
        return row;
    }

    static JsonArray group(String name, JsonArray progress) {
        JsonObject row = new JsonObject();
        row.addProperty("name", name);
        row.add("progress", progress);
        JsonArray groups = new JsonArray();
        groups.add(row);
        return groups;
    }

    private Weightloss() {
    }
}
