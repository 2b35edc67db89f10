package model;

/**
 * One event category of events/categories/.
 */
public class CategoryModel {

    private int pk;
    private String name;

    public int getPk() {
        return pk;
    }

    public String getName() {
        return name;
    }
}
