/*
 * Maps small int codes, numbered from 1, to names, prefixed labels, flags, timeouts and booleans,
 * and maps names back to codes. The synchronized get*Values methods build {1..n} arrays on first
 * use and cache them in the static fields. The *Values methods hand out clones of those arrays.
 * The name-based valueOf methods scan those clones and compare each code's label with the given
 * name. The parsers throw NullPointerException on a null name and IllegalArgumentException on an
 * unknown one, and every switch mapping throws NullPointerException for a code outside its cases.
 */
package engine.util;

import app.text.StringUtils;

/**
 * Int-backed stand-ins for enum constants: cached value arrays, name lookups
 * and per-constant mappings. Constants are numbered from 1; 0 is not a valid constant.
 */
public class EnumSupport {

    // ---- Cached arrays ----
    public static int[] standbyBucketStatusCache;
    /**
     * Each cache starts null and is filled only by its synchronized getter with codes 1..n, so
     * handleModeCache becomes {1, 2, 3}.
     */
    public static int[] handleModeCache;
    public static int[] brightnessCache;
    public static int[] clipboardContentFormatCache;
    public static int[] deviceOrientationCache;
    public static int[] soundTypeCache;
    public static int[] textCapitalizationCache;
    public static int[] textInputTypeCache;

    // ---- valueOf(String) matching the encoded name ----

    public static int brightnessValueOf(String name) throws NoSuchFieldException {
        // Scans codes 1 and 2 in order and returns the first whose label equals name exactly:
        // "Brightness.dark" gives 2, but plain "dark" matches nothing because brightnessLabel, not
        // brightnessName, is compared.
        for (int c : brightnessValues()) {
            if (brightnessLabel(c).equals(name)) return c;
        }
        // Reached only when no label matched, which includes a null name, since equals(null) is
        // false.
        throw new NoSuchFieldException(StringUtils.concat("No such Brightness: ", name));
    }

    public static int clipboardContentFormatValueOf(String name) throws NoSuchFieldException {
        // The cached array has one element, so only "text/plain" yields a code, namely 1.
        for (int c : clipboardContentFormatValues()) {
            if (clipboardContentFormatName(c).equals(name)) return c;
        }
        throw new NoSuchFieldException(StringUtils.concat("No such ClipboardContentFormat: ", name));
    }

    public static int soundTypeValueOf(String name) throws NoSuchFieldException {
        // Compares against the prefixed labels, so "SystemSoundType.alert" gives 2 and "alert"
        // throws.
        for (int c : soundTypeValues()) {
            if (soundTypeName(c).equals(name)) return c;
        }
        throw new NoSuchFieldException(StringUtils.concat("No such SoundType: ", name));
    }

    // ---- valueOf(String) matching the constant name ----

    public static int loginBehaviorValueOf(String name) {
        // Delegates to the parser, so a null name throws NullPointerException and an unknown one
        // IllegalArgumentException, not NoSuchFieldException.
        return parseLoginBehavior(name);
    }

    public static int shareMediaTypeValueOf(String name) {
        return parseShareMediaType(name);
    }

    public static int backgroundModeValueOf(String name) {
        return parseBackgroundMode(name);
    }

    // ---- values(): copies of the cached arrays ----

    public static int[] standbyBucketStatusValues() {
        // Returns a fresh copy on each call, so callers may change the result without altering the
        // shared cache.
        return (int[]) getStandbyBucketStatusValues().clone();
    }

    public static int[] handleModeValues() {
        return (int[]) getHandleModeValues().clone();
    }

    public static int[] brightnessValues() {
        return (int[]) getBrightnessValues().clone();
    }

    public static int[] clipboardContentFormatValues() {
        return (int[]) getClipboardContentFormatValues().clone();
    }

    public static int[] deviceOrientationValues() {
        return (int[]) getDeviceOrientationValues().clone();
    }

    public static int[] soundTypeValues() {
        return (int[]) getSoundTypeValues().clone();
    }

    public static int[] textCapitalizationValues() {
        return (int[]) getTextCapitalizationValues().clone();
    }

    public static int[] textInputTypeValues() {
        return (int[]) getTextInputTypeValues().clone();
    }

    // ---- Constant name parsers ----

    public static int parseLoginBehavior(String name) {
        if (name != null) {
            // Matching is exact and case-sensitive; "NATIVE_ONLY" yields 2, which
            // loginBehaviorName maps back to the same string.
            if (name.equals("NATIVE_WITH_FALLBACK")) return 1;
            if (name.equals("NATIVE_ONLY")) return 2;
            if (name.equals("WEB_ONLY")) return 3;
            if (name.equals("DEVICE_AUTH")) return 4;
            // Any other non-null string ends here, with the name appended to the message.
            throw new IllegalArgumentException("No enum constant com.facebook.login.LoginBehavior.".concat(name));
        }
        // The null check comes before any equals call, so a null name never reaches a comparison.
        throw new NullPointerException("Name is null");
    }

    public static int parseShareMediaType(String name) {
        if (name != null) {
            if (name.equals("PHOTO")) return 1;
            if (name.equals("VIDEO")) return 2;
            throw new IllegalArgumentException("No enum constant com.facebook.share.model.ShareMedia.Type.".concat(name));
        }
        throw new NullPointerException("Name is null");
    }

    public static int parseBackgroundMode(String name) {
        if (name != null) {
            // These names are lower case, unlike the other parsers, so "Opaque" is rejected.
            if (name.equals("opaque")) return 1;
            if (name.equals("transparent")) return 2;
            throw new IllegalArgumentException("No enum constant io.flutter.embedding.android.FlutterActivityLaunchConfigs.BackgroundMode.".concat(name));
        }
        throw new NullPointerException("Name is null");
    }

    // ---- Constant names ----

    public static String flushBehaviorName(int constant) {
        // Codes 1 to 6 map to fixed names; any other code, 0 included, reaches throw null, which
        // raises a NullPointerException.
        switch (constant) {
            case 1: return "EXPLICIT";
            case 2: return "TIMER";
            case 3: return "SESSION_CHANGE";
            case 4: return "PERSISTED_EVENTS";
            case 5: return "EVENT_THRESHOLD";
            case 6: return "EAGER_FLUSHING_EVENT";
            default: throw null;
        }
    }

    public static String loginBehaviorName(int constant) {
        switch (constant) {
            case 1: return "NATIVE_WITH_FALLBACK";
            case 2: return "NATIVE_ONLY";
            case 3: return "WEB_ONLY";
            case 4: return "DEVICE_AUTH";
            default: throw null;
        }
    }

    public static String shareMediaTypeName(int constant) {
        switch (constant) {
            case 1: return "PHOTO";
            case 2: return "VIDEO";
            default: throw null;
        }
    }

    public static String standbyBucketName(int constant) {
        switch (constant) {
            case 1: return "Active";
            case 2: return "WorkingSet";
            case 3: return "Frequent";
            case 4: return "Rare";
            case 5: return "Restricted";
            case 6: return "Exception";
            default: throw null;
        }
    }

    /**
     * Returns the bare name, whereas brightnessLabel returns the prefixed form that
     * brightnessValueOf matches.
     */
    public static String brightnessName(int constant) {
        switch (constant) {
            case 1: return "light";
            case 2: return "dark";
            default: throw null;
        }
    }

    // ---- Encoded names ----

    public static String brightnessLabel(int constant) {
        switch (constant) {
            case 1: return "Brightness.light";
            case 2: return "Brightness.dark";
            default: throw null;
        }
    }

    public static String clipboardContentFormatName(int constant) {
        switch (constant) {
            case 1: return "text/plain";
            default: throw null;
        }
    }

    public static String deviceOrientationName(int constant) {
        switch (constant) {
            case 1: return "DeviceOrientation.portraitUp";
            case 2: return "DeviceOrientation.portraitDown";
            case 3: return "DeviceOrientation.landscapeLeft";
            case 4: return "DeviceOrientation.landscapeRight";
            default: throw null;
        }
    }

    public static String soundTypeName(int constant) {
        switch (constant) {
            case 1: return "SystemSoundType.click";
            case 2: return "SystemSoundType.alert";
            default: throw null;
        }
    }

    public static String textCapitalizationName(int constant) {
        switch (constant) {
            case 1: return "TextCapitalization.characters";
            case 2: return "TextCapitalization.words";
            case 3: return "TextCapitalization.sentences";
            case 4: return "TextCapitalization.none";
            default: throw null;
        }
    }

    /**
     * Codes 1 to 10 line up with the ten-element array from getTextInputTypeValues, so every
     * cached code has a label.
     */
    public static String textInputTypeName(int constant) {
        switch (constant) {
            case 1: return "TextInputType.text";
            case 2: return "TextInputType.datetime";
            case 3: return "TextInputType.name";
            case 4: return "TextInputType.address";
            case 5: return "TextInputType.number";
            case 6: return "TextInputType.phone";
            case 7: return "TextInputType.multiline";
            case 8: return "TextInputType.emailAddress";
            case 9: return "TextInputType.url";
            case 10: return "TextInputType.visiblePassword";
            default: throw null;
        }
    }

    // ---- Boolean mappings ----

    public static boolean isTerminalStatus(int constant) {
        // Only code 4 is true; codes 1 to 3 are false.
        switch (constant) {
            case 1: return false;
            case 2: return false;
            case 3: return false;
            case 4: return true;
            default: throw null;
        }
    }

    /**
     * Codes 1 and 2 are true and 3 and 4 false, so for codes 1 to 4 this is never true together
     * with isTerminalStatus.
     */
    public static boolean isAllowedStatus(int constant) {
        switch (constant) {
            case 1: return true;
            case 2: return true;
            case 3: return false;
            case 4: return false;
            default: throw null;
        }
    }

    /**
     * Odd codes are true and even codes false.
     */
    public static boolean isEnabledPattern(int constant) {
        switch (constant) {
            case 1: return true;
            case 2: return false;
            case 3: return true;
            case 4: return false;
            default: throw null;
        }
    }

    // ---- Equality and ordinal ----

    public static boolean matches(int ref, int expected) {
        // Zero counts as an absent constant and is rejected with NullPointerException; otherwise
        // the two codes are compared directly.
        if (ref != 0) { return ref == expected; }
        else { throw null; }
    }

    public static int toOrdinal(int ref) {
        // Converts the 1-based code to a 0-based ordinal, so code 3 gives ordinal 2.
        if (ref != 0) { return ref - 1; }
        else { throw null; }
    }

    // ---- Integer mappings ----

    public static int normalizeOrientation(int constant) {
        // Returns codes 1 to 4 unchanged, so its only effect is to reject any other code.
        switch (constant) {
            case 1: return 1;
            case 2: return 2;
            case 3: return 3;
            case 4: return 4;
            default: throw null;
        }
    }

    /**
     * Codes 1 to 19 give 2^(code-1), so 5 gives 16; code 20 jumps to 2^20 = 1048576, skipping
     * 2^19, and code 24 gives 2^24.
     */
    public static int toFlag(int constant) {
        switch (constant) {
            case 1: return 1;
            case 2: return 2;
            case 3: return 4;
            case 4: return 8;
            case 5: return 16;
            case 6: return 32;
            case 7: return 64;
            case 8: return 128;
            case 9: return 256;
            case 10: return 512;
            case 11: return 1024;
            case 12: return 2048;
            case 13: return 4096;
            case 14: return 8192;
            case 15: return 16384;
            case 16: return 32768;
            case 17: return 65536;
            case 18: return 131072;
            case 19: return 262144;
            case 20: return 1048576;
            case 21: return 2097152;
            case 22: return 4194304;
            case 23: return 8388608;
            case 24: return 16777216;
            default: throw null;
        }
    }

    // Builds {1, 2, ..., size}
    public static int[] createIntArray(int size) {
        // A size of 0 yields an empty array; a negative size makes the allocation throw
        // NegativeArraySizeException.
        int[] arr = new int[size];
        for (int i = 0; i < size; i++) { arr[i] = i + 1; }
        return arr;
    }

    /**
     * Codes 1 to 4 step up by 10 seconds, 5 gives 45, and 6 gives the smallest value, 5.
     */
    public static int toTimeoutSeconds(int constant) {
        switch (constant) {
            case 1: return 10;
            case 2: return 20;
            case 3: return 30;
            case 4: return 40;
            case 5: return 45;
            case 6: return 5;
            default: throw null;
        }
    }

    // ---- Lazily built value arrays ----

    public static synchronized int[] getStandbyBucketStatusValues() {
        // Synchronized so concurrent first calls build the array once; later calls return that
        // same instance, which is why the public *Values methods clone it.
        if (standbyBucketStatusCache == null) { standbyBucketStatusCache = createIntArray(6); }
        return standbyBucketStatusCache;
    }
    public static synchronized int[] getHandleModeValues() {
        if (handleModeCache == null) { handleModeCache = createIntArray(3); }
        return handleModeCache;
    }
    public static synchronized int[] getBrightnessValues() {
        if (brightnessCache == null) { brightnessCache = createIntArray(2); }
        return brightnessCache;
    }
    public static synchronized int[] getClipboardContentFormatValues() {
        if (clipboardContentFormatCache == null) { clipboardContentFormatCache = createIntArray(1); }
        return clipboardContentFormatCache;
    }
    public static synchronized int[] getDeviceOrientationValues() {
        if (deviceOrientationCache == null) { deviceOrientationCache = createIntArray(4); }
        return deviceOrientationCache;
    }
    public static synchronized int[] getSoundTypeValues() {
        if (soundTypeCache == null) { soundTypeCache = createIntArray(2); }
        return soundTypeCache;
    }
    public static synchronized int[] getTextCapitalizationValues() {
        if (textCapitalizationCache == null) { textCapitalizationCache = createIntArray(4); }
        return textCapitalizationCache;
    }
    public static synchronized int[] getTextInputTypeValues() {
        if (textInputTypeCache == null) { textInputTypeCache = createIntArray(10); }
        return textInputTypeCache;
    }
}
