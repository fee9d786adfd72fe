/*
 * Pairs a name with a count in public boxed fields set by the constructor; either field may be
 * null.
 */
package app.model;

public class NamedCount {

    public String name;
    public Integer count;

    public NamedCount(final String name, final Integer count) {
        this.name = name;
        this.count = count;
    }

}
