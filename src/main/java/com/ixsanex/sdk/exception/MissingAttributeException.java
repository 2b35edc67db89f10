package com.ixsanex.sdk.exception;

/**
 * Thrown when a required argument of a public SDK call is missing.
 */
public class MissingAttributeException extends Exception {
    public MissingAttributeException(String message) {
        super(message);
    }
}
