package model;

/**
 * Reply of rewards/redemption/.
 */
public class RedeemRewardModel {
}
