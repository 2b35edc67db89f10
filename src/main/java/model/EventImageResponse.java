package model;

/**
 * Reply of event_galleries/{pk}/upload/.
 */
public class EventImageResponse {
}
