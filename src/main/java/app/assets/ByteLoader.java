package app.assets;

import android.content.Context;

import app.data.Message;
import app.db.DataStore;

/**
 * Loads stored image bytes by key. The id says what the key names: 0 is a Contact's Id, whose
 * Image is loaded.
 */
public class ByteLoader implements ByteSource {
    public final int id;

    public ByteLoader(int id) {
        this.id = id;
    }

    @Override
    public byte[] load(Context context, String key) {
        if (id == 0) {
            Message contact = DataStore.getContact(context, key);
            return contact == null ? null : contact.image;
        }
        return null;
    }
}
