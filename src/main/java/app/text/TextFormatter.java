package app.text;

/**
 * StringBuilder helpers for text put together from parts.
 */
public class TextFormatter {

    public static StringBuilder newBuilder(String start) {
        return new StringBuilder(start);
    }

    /** Appends the parts to builder and returns the whole text. */
    public static String concat(StringBuilder builder, String... parts) {
        for (String part : parts) {
            builder.append(part);
        }
        return builder.toString();
    }
}
