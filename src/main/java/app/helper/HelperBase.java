package app.helper;

/**
 * Base of BaseHelper; it declares no members.
 */
public class HelperBase {
}
