package app.assets;

import android.content.Context;

import app.data.Member;
import app.data.Message;
import app.db.DataStore;

/**
 * Gives stored image bytes by key. Kind 0 reads the image of the contact whose Id is the key; kind
 * 1 reads the photo of the member who uses the device whose id is the key; other kinds give
 * nothing.
 */
public class ByteLoader implements ByteSource {

    public final int kind;

    public ByteLoader(int kind) {
        this.kind = kind;
    }

    @Override
    public byte[] load(Context context, String key) {
        if (kind == 0) {
            Message contact = DataStore.getContact(context, key);
            return contact == null ? null : contact.image;
        }
        if (kind != 1 || key == null || key.equals("null")) {
            return null;
        }
        Member member = DataStore.getMemberByDeviceId(Long.parseLong(key), context);
        return member == null ? null : member.photo;
    }
}
