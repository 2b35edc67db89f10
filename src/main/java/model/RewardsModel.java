package model;

/**
 * Reply of rewards/.
 */
public class RewardsModel {
}
