package com.ixsanex.sdk.exception;

/**
 * Thrown by IxsanexManager.getInstance before IxsanexManager.initialize has run.
 */
public class UnInitializedExeception extends RuntimeException {
    public UnInitializedExeception() {
        super("IxsanexManager is not initialized. Call IxsanexManager.initialize first.");
    }
}
