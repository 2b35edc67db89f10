package model;

/**
 * Body of meal_captures/: a meal to log.
 */
public class Meal {

    private int meal;

    public Meal(int meal) {
        this.meal = meal;
    }
}
