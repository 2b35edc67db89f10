package com.ixsanex.sdk.model;

/**
 * An error code with its message, as reported to the SDK callbacks.
 */
public class ErrorInfo {
    private final String code;
    private final String message;

    public ErrorInfo(String code, String message) {
        this.code = code;
        this.message = message;
    }

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
