package app.error;

/**
 * An observer could not start or collect.
 */
public class ObserverException extends Exception {
}
