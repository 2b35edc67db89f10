package model;

/**
 * Reply of user-stat/.
 */
public class UserStatsModel {
}
