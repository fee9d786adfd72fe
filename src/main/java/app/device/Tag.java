/*
 * Mutable holder for a single label string, with no other state.
 */
package app.device;

public class Tag {

    public String label;
}
