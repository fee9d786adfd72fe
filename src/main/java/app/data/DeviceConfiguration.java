package app.data;

/**
 * The Value of one DeviceConfiguration row, e.g. "Enabled" or "Disabled".
 */
public class DeviceConfiguration {
    public String value;
}
