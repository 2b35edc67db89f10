package model;

/**
 * Reply of activities/.
 */
public class SaveActivityModel {
}
