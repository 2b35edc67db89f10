package model;

/**
 * Reply of the steps-bulk/ form post.
 */
public class BulkStepsModel {
}
