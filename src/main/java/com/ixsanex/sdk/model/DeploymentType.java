package com.ixsanex.sdk.model;

/**
 * Selects the sandbox (DEVELOPMENT) or live (PRODUCTION) band cloud.
 */
public enum DeploymentType {
    DEVELOPMENT,
    PRODUCTION
}
