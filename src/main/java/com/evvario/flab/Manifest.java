package com.evvario.flab;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class Manifest {
  /**
   * Permission names declared by the app manifest, exposed as string constants.
   */
  public static final class permission {
    public static final String C2D_MESSAGE = "com.evvario.ihp.permission.C2D_MESSAGE";
  }
}
