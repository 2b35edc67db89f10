package model;

/**
 * Reply of rsvp/. Its reader turns it back into JSON: a detail key, present only when the server
 * sent one, is the reason the RSVP was refused.
 */
public class RSVPModel {

    private String detail;
}
