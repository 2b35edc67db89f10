package utilities;

public class StringUtility {

    /**
     * False for null, empty or blank text.
     */
    public static boolean isNotNullOrEmpty(String text) {
        return text != null && !text.trim().isEmpty();
    }

    /**
     * The first letter of each word: "Team Blue Sky" gives "TBS".
     */
    public String getAcronymFromString(String text) {
        StringBuilder acronym = new StringBuilder();
        for (String word : text.trim().split("\\s+")) {
            if (!word.isEmpty()) {
                acronym.append(word.charAt(0));
            }
        }
        return acronym.toString();
    }
}
