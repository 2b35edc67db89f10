package model;

/**
 * One reward of rewards/upcoming/.
 */
public class UpcomingRewards {
}
