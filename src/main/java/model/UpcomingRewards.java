package model;

/**
 * One reward of rewards/upcoming/: not open yet, from its start date on.
 */
public class UpcomingRewards extends AllRewardsModel.Reward {
}
