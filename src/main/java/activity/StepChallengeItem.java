package activity;

/**
 * One tier of a steps challenge, as the dashboard reads it from the challenge's "tiers".
 */
public class StepChallengeItem {

    public String name;
    public String maxScore;
    public String activeImageUrl;
    public String inActiveImageUrl;
    public String message;
    public String popUpImageUrl;

    public StepChallengeItem(String name, String maxScore, String activeImageUrl, String inActiveImageUrl, String message, String popUpImageUrl) {
        this.name = name;
        this.maxScore = maxScore;
        this.activeImageUrl = activeImageUrl;
        this.inActiveImageUrl = inActiveImageUrl;
        this.message = message;
        this.popUpImageUrl = popUpImageUrl;
    }
}
