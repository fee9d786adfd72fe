/*
 * Stores versioned fields in an Android Parcel as tagged records, each headed by a size int and a
 * field-id int. writeTag writes a header with a placeholder size, and closeField later patches
 * that size once the field's data is written. On reading, readField hops from header to header
 * using the stored sizes until it reaches the requested id, and the typed read methods then
 * consume that record's payload at the parcel's current position. Sub-parcels share the same
 * Parcel and method caches, so nested objects are read and written inline within the current
 * record.
 */
package app.parcel;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.SparseIntArray;

import java.lang.reflect.Method;

import androidx.collection.ArrayMap;
import app.text.TextFormatter;

public class ParcelVersionedParcel extends BaseVersionedParcel {
    public final int endPosition;
    public int fieldPosition;
    public final Parcel parcel;
    public final String prefix;
    /**
     * Maps each field id to the parcel position of its size int, so closeField can return there
     * and fill in the real length.
     */
    public final SparseIntArray offsets = new SparseIntArray();
    /**
     * Read cursor: the position of the next record header, advanced by readField.
     */
    public int nextFieldOffset = 0;
    /**
     * Id from the last header read, or -1 before any header has been read.
     */
    public int currentFieldId = -1;
    public final int startPosition;

    public ParcelVersionedParcel(Parcel parcel) {
        this(parcel, parcel.dataPosition(), parcel.dataSize(), "", new ArrayMap<String, Method>(), new ArrayMap<String, Method>(), new ArrayMap<String, Class>());
    }

    public ParcelVersionedParcel(Parcel parcel, int start, int end, String prefix, ArrayMap<String, Method> read, ArrayMap<String, Method> write, ArrayMap<String, Class> fields) {
        super(read, write, fields);
        // -1 means no field is open for writing, so the first closeField does nothing.
        this.fieldPosition = -1;
        this.parcel = parcel;
        this.startPosition = start;
        this.endPosition = end;
        this.nextFieldOffset = start;
        this.prefix = prefix;
    }

    @Override
    public void closeField() {
        int editPosition = this.fieldPosition;
        if (editPosition >= 0) {
            // The size covers the 8 header bytes too: a header at 100 with data ending at 120
            // stores 20, which readField adds to 100 to reach the next header.
            int position = this.offsets.get(editPosition);
            int currentPosition = this.parcel.dataPosition();
            this.parcel.setDataPosition(position);
            this.parcel.writeInt(currentPosition - position);
            this.parcel.setDataPosition(currentPosition);
        }
    }

    @Override
    public BaseVersionedParcel createSubParcel() {
        Parcel parcel2 = this.parcel;
        int dataPosition = parcel2.dataPosition();
        int i = this.nextFieldOffset;
        // If no record has been read yet, the sub-parcel may read up to this parcel's end;
        // otherwise it is bounded by the end of the current record.
        int end = i == this.startPosition ? this.endPosition : i;
        return new ParcelVersionedParcel(parcel2, dataPosition, end, TextFormatter.concat(new StringBuilder(), this.prefix, "  "), this.mReadCache, this.mWriteCache, this.mParcelizerCache);
    }

    @Override
    public boolean readBoolean() {
        return this.parcel.readInt() != 0;
    }

    @Override
    public byte[] readBytes() {
        int len = this.parcel.readInt();
        // A negative length is what writeBytes stores for null.
        if (len < 0) {
            return null;
        }
        byte[] bytes = new byte[len];
        this.parcel.readByteArray(bytes);
        return bytes;
    }

    @Override
    public CharSequence readCharSequence() {
        return TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(this.parcel);
    }

    @Override
    public boolean readField(int fieldId) {
        while (this.nextFieldOffset < this.endPosition) {
            if (this.currentFieldId == fieldId) {
                return true;
            }
            // Ids are compared as decimal strings, so 10 sorts before 9; the search stops once the
            // current id sorts after the requested one, which relies on records being written in
            // that order.
            if (String.valueOf(this.currentFieldId).compareTo(String.valueOf(fieldId)) > 0) {
                return false;
            }
            // Reading the header here leaves the parcel positioned at the start of that record's
            // payload.
            this.parcel.setDataPosition(this.nextFieldOffset);
            int size = this.parcel.readInt();
            this.currentFieldId = this.parcel.readInt();
            this.nextFieldOffset = size + this.nextFieldOffset;
        }
        // The last header read before reaching endPosition can still be the match.
        return this.currentFieldId == fieldId;
    }

    @Override
    public int readInt() {
        return this.parcel.readInt();
    }

    @Override
    public <T extends Parcelable> T readParcelable() {
        return this.parcel.readParcelable(ParcelVersionedParcel.class.getClassLoader());
    }

    @Override
    public String readString() {
        return this.parcel.readString();
    }

    @Override
    public void writeTag(int fieldId) {
        closeField();
        this.fieldPosition = fieldId;
        // Records where this field's header starts; the 0 written next is the size that closeField
        // overwrites.
        this.offsets.put(this.fieldPosition, this.parcel.dataPosition());
        this.parcel.writeInt(0);
        this.parcel.writeInt(fieldId);
    }

    @Override
    public void writeBoolean(boolean val) {
        this.parcel.writeInt(val ? 1 : 0);
    }

    @Override
    public void writeBytes(byte[] values) {
        if (values != null) {
            this.parcel.writeInt(values.length);
            this.parcel.writeByteArray(values);
            return;
        }
        this.parcel.writeInt(-1);
    }

    @Override
    public void writeCharSequence(CharSequence val) {
        TextUtils.writeToParcel(val, this.parcel, 0);
    }

    @Override
    public void writeInt(int val) {
        this.parcel.writeInt(val);
    }

    @Override
    public void writeParcelable(Parcelable p) {
        this.parcel.writeParcelable(p, 0);
    }

    @Override
    public void writeString(String val) {
        this.parcel.writeString(val);
    }
}
