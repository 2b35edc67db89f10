package model;

import java.util.List;

/**
 * One page of event_photos/ or event_galleries/. next and previous are the URLs of the
 * neighbouring pages, null at either end.
 */
public class EventPhoto {

    private int count;
    private String next;
    private String previous;
    private List<EventPhotoResult> results;

    public int getCount() {
        return count;
    }

    public String getNext() {
        return next;
    }

    public String getPrevious() {
        return previous;
    }

    public List<EventPhotoResult> getResults() {
        return results;
    }
}
