package app.data;

import java.util.Objects;

/**
 * A BlockSchedule row. fromTime and thruTime are milliseconds after midnight; an end before the
 * start runs past midnight.
 */
public class Profile {
    public long id;
    public Long accountId;
    public String creationTime;
    public String name;
    public long fromTime;
    public long thruTime;
    public boolean monday;
    public boolean tuesday;
    public boolean wednesday;
    public boolean thursday;
    public boolean friday;
    public boolean saturday;
    public boolean sunday;
    public String deletionTime;

    public Profile() {
    }

    public Profile(Long id, Long accountId, String creationTime, String name, long fromTime, long thruTime,
                   boolean monday, boolean tuesday, boolean wednesday, boolean thursday, boolean friday,
                   boolean saturday, boolean sunday, String deletionTime) {
        this.id = id;
        this.accountId = accountId;
        this.creationTime = creationTime;
        this.name = name;
        this.fromTime = fromTime;
        this.thruTime = thruTime;
        this.monday = monday;
        this.tuesday = tuesday;
        this.wednesday = wednesday;
        this.thursday = thursday;
        this.friday = friday;
        this.saturday = saturday;
        this.sunday = sunday;
        this.deletionTime = deletionTime;
    }

    public Profile(Profile profile) {
        this(profile.id, profile.accountId, profile.creationTime, profile.name, profile.fromTime, profile.thruTime,
                profile.monday, profile.tuesday, profile.wednesday, profile.thursday, profile.friday,
                profile.saturday, profile.sunday, profile.deletionTime);
    }

    public boolean repeatsAllDays() {
        return monday && tuesday && wednesday && thursday && friday && saturday && sunday;
    }

    /**
     * Equal when what the edit form shows is equal: name, times and weekdays.
     */
    @Override
    public boolean equals(Object other) {
        if (!(other instanceof Profile)) {
            return false;
        }
        Profile profile = (Profile) other;
        return Objects.equals(name, profile.name) && fromTime == profile.fromTime && thruTime == profile.thruTime
                && monday == profile.monday && tuesday == profile.tuesday && wednesday == profile.wednesday
                && thursday == profile.thursday && friday == profile.friday && saturday == profile.saturday
                && sunday == profile.sunday;
    }

    @Override
    public int hashCode() {
        return Objects.hash(name, fromTime, thruTime);
    }
}
