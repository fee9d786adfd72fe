package app.storage;

/**
 * A store of one kind, told apart by its number; nothing reads more than that.
 */
public class Storage {

    public final int kind;

    public Storage(int kind) {
        this.kind = kind;
    }
}
