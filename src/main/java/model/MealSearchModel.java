package model;

import java.util.List;

/**
 * Reply of meals: the meals matching a search.
 */
public class MealSearchModel {

    private List<MealModel> results;

    public List<MealModel> getResults() {
        return results;
    }
}
