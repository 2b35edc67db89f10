/*
 * Holds the pk, image and caption that Gson reads for one photo; pk reads 0 when absent.
 */
package model;

/**
 * One photo of an EventPhoto page.
 */
public class EventPhotoResult {

    private int pk;
    private String image;
    private String caption;

    public int getPk() {
        return pk;
    }

    public String getImage() {
        return image;
    }

    public String getCaption() {
        return caption;
    }
}
