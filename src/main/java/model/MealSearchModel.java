package model;

/**
 * Reply of meals: the meals matching a search.
 */
public class MealSearchModel {
}
