package model;

/**
 * Reply of facilities: the facilities of a category or near a place.
 */
public class FacilityByCategoryModel {
}
