package model;

/**
 * Reply of redemption/: the rewards the user redeemed.
 */
public class RedeemedRewards {
}
