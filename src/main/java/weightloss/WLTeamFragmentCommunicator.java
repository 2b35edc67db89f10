package weightloss;

import retrofit.GlobalVariables;

/**
 * Passes WeightLeaderboardActivity's filter to the team tab.
 */
public interface WLTeamFragmentCommunicator {
    void passFilterToTeamFragment(GlobalVariables.WeightlossFilterMode mode);
}
