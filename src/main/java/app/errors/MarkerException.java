package app.errors;

/**
 * An exception that carries a numeric code beside its message.
 */
public class MarkerException extends Exception {
    public final int code;

    public MarkerException(String message, int code) {
        super(message);
        this.code = code;
    }
}
