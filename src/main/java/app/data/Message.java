package app.data;

/**
 * A Contact row: id is its Id, hash its Content JSON and image its picture.
 */
public class Message {
    public long id;
    public String hash;
    public byte[] image;
}
