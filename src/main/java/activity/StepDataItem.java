package activity;

/**
 * The user's standing in a steps challenge: steps taken against the tier's target, and points
 * earned against the target points.
 */
public class StepDataItem {

    public String stepsTaken;
    public String challengeType;
    public String targetScore;
    public String totalPoints;
    public int targetPoints;

    public StepDataItem(String stepsTaken, String challengeType, String targetScore, String totalPoints, int targetPoints) {
        this.stepsTaken = stepsTaken;
        this.challengeType = challengeType;
        this.targetScore = targetScore;
        this.totalPoints = totalPoints;
        this.targetPoints = targetPoints;
    }
}
