package model;

/**
 * One of the user's favourite meals, from meals/favorites/.
 */
public class MealModel {
}
