package model;

/**
 * Reply of the events/ POST that creates an event.
 */
public class CreateEventModel {
}
