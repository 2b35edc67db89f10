package model;

/**
 * Reply of the users/{pk}/ PUT that changes the e-mail address.
 */
public class UpdateUserEmailModel {
}
