/*
 * Holds one alert's fields; hasValue turns true on any setValue call, even one passing null.
 */
package security.alert.model;

public class AlertEvent {
    public String source;
    public String target;
    public String code;
    public boolean acknowledged;
    public Long createdAt;
    public Long value;
    public String message;

    public boolean hasValue = false;

    public void setValue(Long value) {
        this.value = value;
        this.hasValue = true;
    }
}
