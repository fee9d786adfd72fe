/*
 * Joins five strings into one StringBuilder in argument order, with no separators.
 */
package app.device2;

public final class TextConcat {

    /**
     * A null argument is appended as the text "null"; for example ("a", null, "b", "", "c") gives
     * "anullbc". Returning the builder lets callers keep appending.
     */
    public static StringBuilder concat(String partName,
                                       String conditionValue,
                                       String subjectName,
                                       String subjectType,
                                       String reportTime) {
        return new StringBuilder()
                .append(partName)
                .append(conditionValue)
                .append(subjectName)
                .append(subjectType)
                .append(reportTime);
    }
}
