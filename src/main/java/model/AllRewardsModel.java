package model;

/**
 * One page of rewards, fetched by its URL.
 */
public class AllRewardsModel {
}
