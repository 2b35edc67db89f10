package model;

/**
 * Reply of users/change_default_email/.
 */
public class UpdateEmailModel {
}
