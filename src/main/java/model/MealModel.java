package model;

/**
 * One of the user's favourite meals, from meals/favorites/.
 */
public class MealModel {

    private int pk;
    private String name;
    private int calories;

    public int getPk() {
        return pk;
    }

    @Override
    public String toString() {
        return name + " (" + calories + " kcal)";
    }
}
