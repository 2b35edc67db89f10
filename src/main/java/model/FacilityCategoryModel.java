/*
 * Gson fills results with Result entries, each a facility category's pk, name and image.
 */
package model;

import java.util.List;

/**
 * Reply of category/: the facility categories.
 */
public class FacilityCategoryModel {

    private List<Result> results;

    public List<Result> getResults() {
        return results;
    }

    public static class Result {

        private int pk;
        private String name;
        /**
         * The image is kept as the string received, null when the key is absent.
         */
        private String img;

        public int getPk() {
            return pk;
        }

        public String getName() {
            return name;
        }

        public String getImg() {
            return img;
        }
    }
}
