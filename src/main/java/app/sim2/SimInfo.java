/*
 * Holds one SIM's details as public nullable fields that SimInfoManager fills and persists;
 * isNameEmpty treats a null name and an empty name alike, which lets the manager fall back to
 * matching by subscription id.
 */
package app.sim2;

public class SimInfo {

    public String number;
    public String details;
    public String name;
    public String label;
    public String extraValue;
    public String firstValue;
    public String secondValue;
    public Boolean primary;
    public Integer subscriptionId;

    public boolean isNameEmpty() {
        if (name == null || name.equals("")) {
            return true;
        } else {
            return false;
        }
    }

}
