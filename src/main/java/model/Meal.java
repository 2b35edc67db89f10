package model;

/**
 * Body of meal_captures/: a meal to log.
 */
public class Meal {
}
