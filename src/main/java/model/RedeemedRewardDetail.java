package model;

/**
 * Reply of redemption/{pk}/.
 */
public class RedeemedRewardDetail {
}
