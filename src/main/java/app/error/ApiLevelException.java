package app.error;

/**
 * The Android version is too old for the call.
 */
public class ApiLevelException extends RuntimeException {
}
