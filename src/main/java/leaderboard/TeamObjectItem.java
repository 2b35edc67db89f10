/*
 * Plain holder for one team's values, set once in the constructor and read through getters.
 */
package leaderboard;

import org.json.JSONArray;

/**
 * One team of the leaderboard reply: its name, size, points, rank and members.
 */
public class TeamObjectItem {

    public String teamName;
    public int noOfMembers;
    /**
     * Points and rank are boxed and may be null, while the member count is a primitive and cannot
     * be.
     */
    public Integer avgPoints;
    public Integer totalPoints;
    public Integer teamRank;
    /**
     * Holds the same array reference that was passed in; the constructor does not copy it.
     */
    public JSONArray membersDetails;

    public TeamObjectItem(String teamName, int noOfMembers, Integer avgPoints, Integer totalPoints, Integer teamRank, JSONArray membersDetails) {
        this.teamName = teamName;
        this.noOfMembers = noOfMembers;
        this.avgPoints = avgPoints;
        this.totalPoints = totalPoints;
        this.teamRank = teamRank;
        this.membersDetails = membersDetails;
    }

    public String getTeamName() {
        return teamName;
    }

    public int getNoOfMembers() {
        return noOfMembers;
    }

    public Integer getAvgPoints() {
        return avgPoints;
    }

    public Integer getTotalPoints() {
        return totalPoints;
    }

    public Integer getTeamRank() {
        return teamRank;
    }

    public JSONArray getMembersDetails() {
        return membersDetails;
    }
}
