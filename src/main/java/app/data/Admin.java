package app.data;

/**
 * An Admin row: the parent account's own profile. The four e-mail options stay null when the
 * account does not have them.
 */
public class Admin {
    public Long serverId;
    public String username;
    public String name;
    public String email;
    public String phoneNumber;
    public byte[] photo;
    public Boolean waypointNotification;
    public Boolean newsletterNotification;
    public Boolean accountActivityNotification;
    public Boolean reportNotification;
}
