package app.util;

import android.app.Activity;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.RestrictionsManager;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.util.Patterns;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.core.content.FileProvider;

import com.galdalia.security.R;

import org.json.JSONArray;
import org.json.JSONException;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;

/**
 * The app's shared static helpers: dates, photos, intents, keyboard, network and device checks.
 */
public class DeviceUtils {

    /** Stored and server date-times: UTC, in SQLite's text form. */
    public static String dateTimePattern = "yyyy-MM-dd HH:mm:ss";
    public static final String TIMESTAMP_FORMAT = "yyyy-MM-dd HH:mm:ss";
    public static long millisPerDay = 24L * 60 * 60 * 1000;
    /** Read by the locker screens and OsRule; no caller uses its items. */
    public static String[] monitoringPackages = new String[0];

    /** Key of the device identifier in the "com.sollator" preferences. */
    public static final String DEVICE_IDENTIFIER_KEY = "newDeviceIdentifier";

    public static String getFontAssetPath(Context context, String key) {
        if (FontTypeMap.instance == null) {
            FontTypeMap.instance = new FontTypeMap(context);
        }
        String name = FontTypeMap.fontByViewType.get(key);
        if (name == null) {
            name = key;
        }
        return "fonts/" + name + ".ttf";
    }

    // ---- dates

    public static String format(long millis, String pattern, Locale locale, TimeZone zone) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, locale);
        format.setTimeZone(zone);
        return format.format(millis);
    }

    /** Day keys such as "yyyy-MM-dd" for queries: English digits, default zone. */
    public static String formatDateInDefaultZone(long millis, String pattern) {
        return format(millis, pattern, Locale.ENGLISH, TimeZone.getDefault());
    }

    /** Shown dates and times: default locale, default zone. */
    public static String formatLocalDate(long millis, String pattern) {
        return format(millis, pattern, Locale.getDefault(), TimeZone.getDefault());
    }

    /** Times of day kept as millis from midnight UTC: default locale, UTC. */
    public static String formatDateUtc(long millis, String pattern) {
        return format(millis, pattern, Locale.getDefault(), TimeZone.getTimeZone("UTC"));
    }

    public static String formatDateUtcLocalized(long millis, String pattern) {
        return formatDateUtc(millis, pattern);
    }

    /** Stored and server date-times: English, UTC. */
    public static String formatDateUtcEnglish(long millis, String pattern) {
        return format(millis, pattern, Locale.ENGLISH, TimeZone.getTimeZone("UTC"));
    }

    public static String formatTime(long millis, String pattern) {
        return formatDateUtcEnglish(millis, pattern);
    }

    /** A stored UTC date-time (dateTimePattern) as epoch millis; 0 when it cannot be read. */
    public static long parseLocalDateTime(String dateTime) {
        SimpleDateFormat format = new SimpleDateFormat(dateTimePattern, Locale.ENGLISH);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            return format.parse(dateTime).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }

    public static long parseTimestamp(String timestamp) {
        return parseLocalDateTime(timestamp);
    }

    public static String getTimeFormatPattern(Context context) {
        return DateFormat.is24HourFormat(context) ? "HH:mm" : "h:mm a";
    }

    public static String getDateFormatPattern(Context context) {
        return ((SimpleDateFormat) DateFormat.getDateFormat(context)).toPattern();
    }

    /** "Today", "Yesterday", "3 days ago"... for a history day. */
    public static String relativeDayLabel(Context context, long millis) {
        return DateUtils.getRelativeTimeSpanString(millis, System.currentTimeMillis(),
                DateUtils.DAY_IN_MILLIS).toString();
    }

    /** "5 minutes ago", "2 hours ago"... */
    public static String formatTimeAgo(Context context, long then, long now) {
        return DateUtils.getRelativeTimeSpanString(then, now, DateUtils.MINUTE_IN_MILLIS).toString();
    }

    /** The time for today's alerts, else the date. */
    public static String formatTimestampRelative(Context context, Long timestamp) {
        return DateUtils.getRelativeTimeSpanString(context, timestamp).toString();
    }

    /** seconds as "1 hour 2 min 5 s"; without seconds the value is cut to whole minutes. */
    public static String formatDuration(Context context, long seconds, boolean withSeconds) {
        Resources res = context.getResources();
        int hours = (int) (seconds / 3600);
        int minutes = (int) (seconds % 3600 / 60);
        int secs = withSeconds ? (int) (seconds % 60) : 0;
        if (hours > 0) {
            return withSeconds
                    ? res.getQuantityString(R.plurals.duration_hour_min_sec, hours, hours, minutes, secs)
                    : res.getQuantityString(R.plurals.duration_hour_min, hours, hours, minutes);
        }
        if (secs == 0) {
            return res.getString(R.string.duration_min_only, minutes);
        }
        if (minutes == 0) {
            return res.getString(R.string.duration_sec_only, secs);
        }
        return res.getString(R.string.duration_min_sec, minutes, secs);
    }

    public static String formatBlockTimeLimit(Context context, int hours, int minutes) {
        return formatDuration(context, hours * 3600L + minutes * 60L, false);
    }

    // ---- values

    /** Scales a value given in "kb", "mb" or "gb" to bytes. */
    public static Long convertToBytes(Long value, String unit) {
        switch (unit.toLowerCase(Locale.ENGLISH)) {
            case "kb":
                return value * 1024;
            case "mb":
                return value * 1024 * 1024;
            case "gb":
                return value * 1024 * 1024 * 1024;
            default:
                return value;
        }
    }

    /** A stored JSON array of strings; empty when there is none or it cannot be read. */
    public static String[] parseStringArray(String json) {
        if (json == null) {
            return new String[0];
        }
        try {
            JSONArray array = new JSONArray(json);
            String[] items = new String[array.length()];
            for (int i = 0; i < items.length; i++) {
                items[i] = array.getString(i);
            }
            return items;
        } catch (JSONException e) {
            return new String[0];
        }
    }

    /** Compares dotted versions part by part, "1.9.0" before "1.10"; no version counts as older. */
    public static boolean isVersionOlderThan(String version, String minVersion) {
        String[] parts = (version == null ? "0" : version).split("\\.");
        String[] minParts = minVersion.split("\\.");
        for (int i = 0; i < Math.max(parts.length, minParts.length); i++) {
            int a = versionPart(parts, i);
            int b = versionPart(minParts, i);
            if (a != b) {
                return a < b;
            }
        }
        return false;
    }

    public static int versionPart(String[] parts, int i) {
        String digits = i < parts.length ? parts[i].replaceAll("\\D.*", "") : "";
        return digits.isEmpty() ? 0 : Integer.parseInt(digits);
    }

    public static boolean isValidDomain(String domain) {
        return Patterns.DOMAIN_NAME.matcher(domain).matches();
    }

    public static boolean isValidEmail(String email) {
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    public static boolean isValidUsername(String username) {
        return username != null && username.matches("[\\w.@+-]+");
    }

    // ---- photos and views

    public static Drawable bytesToDrawable(Context context, byte[] bytes) {
        Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        return bitmap == null ? null : new BitmapDrawable(context.getResources(), bitmap);
    }

    public static Drawable getPhotoDrawable(Context context, byte[] photo) {
        return bytesToDrawable(context, photo);
    }

    public static byte[] bitmapToPngBytes(Drawable drawable) {
        Bitmap bitmap;
        if (drawable instanceof BitmapDrawable) {
            bitmap = ((BitmapDrawable) drawable).getBitmap();
        } else {
            bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(),
                    Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /** Measures, lays out and draws a view that is not on screen (a map marker) into a Bitmap. */
    public static Bitmap viewToBitmap(Context context, View view) {
        int unspecified = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        view.measure(unspecified, unspecified);
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        Bitmap bitmap = Bitmap.createBitmap(view.getMeasuredWidth(), view.getMeasuredHeight(),
                Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    public static Bitmap createBitmapFromView(Activity activity, View view) {
        return viewToBitmap(activity, view);
    }

    /** Where the picked, cropped and resized profile photos are kept. */
    public static File getProfilePhotoDir(Context context) {
        File dir = new File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "profile");
        dir.mkdirs();
        return dir;
    }

    /** Turns the JPEG image at uri clockwise by degrees and writes it back. */
    public static void rotateImage(Context context, Uri uri, float degrees) {
        try {
            InputStream in = context.getContentResolver().openInputStream(uri);
            Bitmap source = BitmapFactory.decodeStream(in);
            in.close();
            Matrix matrix = new Matrix();
            matrix.postRotate(degrees);
            Bitmap rotated = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
            OutputStream out = context.getContentResolver().openOutputStream(uri);
            rotated.compress(Bitmap.CompressFormat.JPEG, 75, out);
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Offers the gallery and the camera. The camera writes, through this app's FileProvider, to
     * the returned file Uri (current when there is one), which the caller reads when the result
     * carries no data.
     */
    public static Uri startImagePicker(Context context, Activity starter, Uri current, int requestCode) {
        Uri captureUri = current != null ? current
                : Uri.fromFile(new File(getProfilePhotoDir(context), "picked_photo"));
        Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        camera.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(context,
                context.getPackageName() + ".fileprovider", new File(captureUri.getPath())));
        camera.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        Intent gallery = new Intent(Intent.ACTION_GET_CONTENT);
        gallery.setType("image/*");
        Intent chooser = Intent.createChooser(gallery, null);
        chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{camera});
        starter.startActivityForResult(chooser, requestCode);
        return captureUri;
    }

    // ---- intents

    public static Intent createViewIntent(Uri uri) {
        return new Intent(Intent.ACTION_VIEW, uri);
    }

    /** A plain-text share, to packageName only when it is given, in a chooser. */
    public static Intent createShareIntent(String packageName, String subject, String text, String chooserTitle) {
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_SUBJECT, subject);
        send.putExtra(Intent.EXTRA_TEXT, text);
        if (packageName != null) {
            send.setPackage(packageName);
        }
        return Intent.createChooser(send, chooserTitle);
    }

    public static boolean isIntentResolvable(Context context, Intent intent) {
        return intent.resolveActivity(context.getPackageManager()) != null;
    }

    public static void openAppSettings(Activity activity, int requestCode) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", activity.getPackageName(), null));
        activity.startActivityForResult(intent, requestCode);
    }

    public static void navigateToHome(Activity activity) {
        Intent home = new Intent(Intent.ACTION_MAIN);
        home.addCategory(Intent.CATEGORY_HOME);
        home.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(home);
    }

    // ---- keyboard

    public static void hideKeyboard(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static void showKeyboard(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    // ---- device state

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean isNetworkAvailable(Context context) {
        return isNetworkConnected(context);
    }

    public static boolean isAirplaneModeEnabled(Context context) {
        return Settings.Global.getInt(context.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0) != 0;
    }

    public static boolean isPackageInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** The map needs Google Play services on the device. */
    public static boolean isMapSupported(Context context) {
        return isPackageInstalled(context, "com.google.android.gms");
    }

    /** Location permission for the map's own position. */
    public static boolean hasPermission(Context context) {
        return PermissionUtils.hasForegroundLocation(context);
    }

    public static boolean targetsAndroid12OrLater(Context context) {
        return context.getApplicationInfo().targetSdkVersion >= 31;
    }

    /** One of this app's accessibility services is on in Settings. */
    public static boolean isAccessibilityServiceEnabled(Context context) {
        String enabled = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
        return enabled != null && enabled.contains(context.getPackageName() + "/");
    }

    /** One of this app's device admin receivers is active. */
    public static boolean isDeviceAdminActive(Context context) {
        DevicePolicyManager dpm = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
        List<ComponentName> admins = dpm.getActiveAdmins();
        if (admins != null) {
            for (ComponentName admin : admins) {
                if (admin.getPackageName().equals(context.getPackageName())) {
                    return true;
                }
            }
        }
        return false;
    }

    /** An MDM has given this app a managed configuration. */
    public static boolean isManagedDevice(Context context) {
        RestrictionsManager rm = (RestrictionsManager) context.getSystemService(Context.RESTRICTIONS_SERVICE);
        Bundle restrictions = rm.getApplicationRestrictions();
        return restrictions != null && !restrictions.isEmpty();
    }

    /**
     * Makes sure this install has its device identifier, creating one the first time; false when
     * it could not be stored.
     */
    public static boolean ensureDeviceIdentifier(Context context) {
        SharedPreferences prefs = PreferenceStore.preferences(context);
        if (prefs.getString(DEVICE_IDENTIFIER_KEY, null) != null) {
            return true;
        }
        return prefs.edit().putString(DEVICE_IDENTIFIER_KEY, UUID.randomUUID().toString()).commit();
    }

    /** Before a deep-link sign-in on a device not set up yet: the device gets its identifier. */
    public static void prepareSetup(Activity activity) {
        ensureDeviceIdentifier(activity);
    }
}
