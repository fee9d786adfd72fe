package app.data;

/**
 * A Contact row: startTime is its Id, hash its Content JSON and image its picture.
 */
public class Message {
    public long startTime;
    public String hash;
    public byte[] image;
}
