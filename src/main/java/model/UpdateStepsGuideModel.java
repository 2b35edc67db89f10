package model;

/**
 * One page of the guide to updating steps by hand: its picture, its number and its text.
 */
public class UpdateStepsGuideModel {

    private int imageResource;
    private int stepCount;
    private String stepDetail;

    public int getImageResource() {
        return imageResource;
    }

    public void setImageResource(int imageResource) {
        this.imageResource = imageResource;
    }

    public int getStepCount() {
        return stepCount;
    }

    public void setStepCount(int stepCount) {
        this.stepCount = stepCount;
    }

    public String getStepDetail() {
        return stepDetail;
    }

    public void setStepDetail(String stepDetail) {
        this.stepDetail = stepDetail;
    }
}
