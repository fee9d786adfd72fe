package app.entry;

/**
 * Base of BaseEntry; it declares no members.
 */
public class EntryBase {
}
