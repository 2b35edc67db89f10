package model;

/**
 * Reply of user-stat/latest/. Height and weight arrive as text, null when not recorded.
 */
public class UserStatsLatestModel {

    private String height;
    private String weight;

    public String getHeight() {
        return height;
    }

    public String getWeight() {
        return weight;
    }
}
