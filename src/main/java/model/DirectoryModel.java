package model;

/**
 * Reply of directory_listings/{pk}/.
 */
public class DirectoryModel {
}
