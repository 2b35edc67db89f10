package model;

/**
 * Reply of the forgotten password request.
 */
public class ForgotPasswordModel {
}
