/*
 * Exposes four integer ids through one shared static array field.
 */
package app.attrs;

public final class AttrIds {

    // Attribute resource ids
    public static final int[] ids = {
        0x7f040150,
        0x7f04023e,
        0x7f040240,
        0x7f040243,
    };

}
