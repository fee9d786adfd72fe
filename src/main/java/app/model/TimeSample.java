/*
 * Holds a label and five boxed long timings, stored as given by the constructor in public fields
 * that callers may change; any of them may be null.
 */
package app.model;

public class TimeSample {

    public String label;
    public Long time1;
    public Long time2;
    public Long time3;
    public Long time4;
    public Long time5;

    public TimeSample(final String label, final Long time1, final Long time2, final Long time3, final Long time4, final Long time5) {
        this.label = label;
        this.time1 = time1;
        this.time2 = time2;
        this.time3 = time3;
        this.time4 = time4;
        this.time5 = time5;
    }

}
