package model;

/**
 * Reply of challenges/capture/.
 */
public class WeightlossCaptureModel {
}
