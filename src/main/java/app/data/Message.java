package app.data;

/**
 * A Contact row: id is its Id, content its Content JSON and image its picture.
 */
public class Message {
    public long id;
    public String content;
    public byte[] image;
}
