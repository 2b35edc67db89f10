// Stand-in for Google Fit's DataType: a named kind of fitness data and its fields.
package com.google.android.gms.fitness.data;

import java.util.Arrays;
import java.util.List;

public final class DataType {
    public static final DataType TYPE_STEP_COUNT_DELTA = new DataType("step_count.delta", "steps");
    public static final DataType TYPE_STEP_COUNT_CUMULATIVE = new DataType("step_count.cumulative", "steps");
    public static final DataType TYPE_ACTIVITY_SAMPLE = new DataType("activity.sample", "activity", "confidence");
    public static final DataType AGGREGATE_CALORIES_EXPENDED = new DataType("calories.expended", "calories");
    public static final DataType AGGREGATE_DISTANCE_DELTA = new DataType("distance.delta", "distance");
    public static final DataType AGGREGATE_SPEED_SUMMARY = new DataType("speed.summary", "average", "max", "min");

    private final String name;
    private final List<Field> fields;

    private DataType(String name, String... fieldNames) {
        this.name = name;
        Field[] fields = new Field[fieldNames.length];
        for (int i = 0; i < fieldNames.length; i++) {
            // Each type builds its own Field objects, and Field keeps no equality by name. In
            // Google Fit, by contrast, both step types share one steps field, and fields with the
            // same name and format are equal.
            fields[i] = new Field(fieldNames[i]);
        }
        this.fields = Arrays.asList(fields);
    }

    public List<Field> getFields() {
        return fields;
    }

    @Override
    public String toString() {
        return name;
    }
}
