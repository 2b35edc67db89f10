package model;

/**
 * Reply of a survey URL.
 */
public class SurveyModel {
}
