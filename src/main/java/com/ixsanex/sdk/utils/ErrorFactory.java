/*
 * Builds ErrorInfo values with string codes: server codes are copied as text, and local failures
 * get a fixed code.
 */
package com.ixsanex.sdk.utils;

import com.ixsanex.sdk.model.ErrorInfo;
import com.ixsanex.sdk.model.GeneralResponse;

/**
 * Turns server statuses and missing replies into ErrorInfo.
 */
public class ErrorFactory {
    private static final ErrorFactory instance = new ErrorFactory();

    public static ErrorFactory getInstance() {
        return instance;
    }

    public ErrorInfo fromStatus(GeneralResponse.Status status) {
        // String.valueOf turns the Integer into text, so 3 becomes "3" and a null code becomes
        // "null".
        return new ErrorInfo(String.valueOf(status.getCode()), status.getMessage());
    }

    public ErrorInfo noResponseError() {
        return new ErrorInfo("101", "No response from server");
    }
}
