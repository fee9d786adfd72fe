package app.data;

/**
 * A Member row: a supervised person. deletedAt is null while the member exists.
 */
public class Member {
    public long id;
    public String name;
    public String email;
    public byte[] photo;
    public String deletedAt;
}
