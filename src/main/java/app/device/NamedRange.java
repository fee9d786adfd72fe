/*
 * Mutable holder pairing a name with a nullable start and end value.
 */
package app.device;

public class NamedRange {

    public String name;
    public Long start;
    public Long end;
}
