package model;

/**
 * Reply of the events/{pk}/ PATCH that edits an event.
 */
public class EventEditModel {
}
