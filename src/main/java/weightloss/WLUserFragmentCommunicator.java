package weightloss;

import retrofit.GlobalVariables;

/**
 * Passes WeightLeaderboardActivity's filter to the individual tab.
 */
public interface WLUserFragmentCommunicator {
    void passFilterToUserFragment(GlobalVariables.WeightlossFilterMode mode);
}
