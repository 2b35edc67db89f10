package model;

/**
 * Reply of rewards/: the first page of the rewards open now, with the user's points to spend.
 */
public class RewardsModel extends AllRewardsModel {

    private int points;

    public int getPoints() {
        return points;
    }
}
