package weightloss;

/**
 * Lets the leaderboard tabs set WeightLeaderboardActivity's filter title.
 */
public interface ActivityCommunicator {
    void passDataToActivity(String title);
}
