package app.compat2;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.Log;
import android.util.SparseArray;
import android.util.TypedValue;

import androidx.core.content.res.ColorStateListInflaterCompat;

import java.util.WeakHashMap;

/**
 * On API 23 and later the framework resolves color state lists. Below that, this class inflates
 * them itself and caches each result per Context and resource id, tagged with the configuration it
 * was built under.
 */
@SuppressLint("RestrictedAPI")
public final class AppCompatResources {

    /**
     * One TypedValue per thread lets concurrent callers reuse it without holding cacheLock.
     */
    public static final ThreadLocal<TypedValue> typedValueCache = new ThreadLocal<>();

    /**
     * Weak keys let a Context be collected along with its cached lists. The map and its
     * SparseArrays are not thread-safe, so every access holds cacheLock.
     */
    public static final WeakHashMap<Context, SparseArray<ColorStateListEntry>> resourceCache =
            new WeakHashMap<>(0);

    public static final Object cacheLock = new Object();

    public static ColorStateList getColorStateList(Context context,
                                                   int resId) {
        if (Build.VERSION.SDK_INT >= 23) {
            return context.getColorStateList(resId);
        }

        ColorStateList cached = null;
        synchronized (cacheLock) {
            final SparseArray<ColorStateListEntry> entries = resourceCache.get(context);
            if (entries != null && entries.size() > 0) {
                final ColorStateListEntry entry = entries.get(resId);
                if (entry != null) {
                    // An entry built under another configuration, such as a different orientation
                    // or night mode, may resolve to other colors. It is dropped so the list is
                    // inflated again.
                    if (entry.configuration.equals(context.getResources().getConfiguration())) {
                        cached = entry.colorStateList;
                    } else {
                        // If the configuration doesn't match, remove the entry
                        entries.remove(resId);
                    }
                }
            }
        }
        if (cached != null) {
            // If we found a cached value, just return it
            return cached;
        }

        // The resource wasn't cached so we need to load and parse it
        ColorStateList csl = null;
        final Resources r = context.getResources();
        TypedValue value = typedValueCache.get();
        if (value == null) {
            // If we don't have a TypedValue in the cache, create it and put it there
            value = new TypedValue();
            typedValueCache.set(value);
        }

        // resolveRefs is true, so references are followed to the final value and a color alias is
        // seen as a color int.
        r.getValue(resId, value, true);

        // A color int can't be a ColorStateList, so only other resources are inflated
        if (!(value.type >= TypedValue.TYPE_FIRST_COLOR_INT
                && value.type <= TypedValue.TYPE_LAST_COLOR_INT)) {
            final Resources res = context.getResources();
            final XmlResourceParser parser = res.getXml(resId);
            try {
                // Any inflation failure is logged and falls through to the fallback below, which
                // is not cached.
                csl = ColorStateListInflaterCompat.createFromXml(res, parser, context.getTheme());
            } catch (Exception e) {
                Log.e("AppCompatResources", "Failed to inflate ColorStateList, leaving it to the framework", e);
            }
        }

        if (csl != null) {
            // If we were able to inflate it, cache it
            synchronized (cacheLock) {
                SparseArray<ColorStateListEntry> entries = resourceCache.get(context);
                if (entries == null) {
                    entries = new SparseArray<>();
                    resourceCache.put(context, entries);
                }
                // Only a successful inflation is cached, under the configuration current at this
                // moment.
                entries.append(resId,
                        new ColorStateListEntry(csl, context.getResources().getConfiguration()));
                return csl;
            }
        }

        // If we reach here then the ColorStateList isn't in the cache and we weren't
        // able to inflate one from its resource
        return androidx.core.content.ContextCompat.getColorStateList(context, resId);
    }

    public static Drawable getDrawable(Context context,
                                       int resId) {
        return androidx.appcompat.content.res.AppCompatResources.getDrawable(context, resId);
    }

    public static class ColorStateListEntry {
        public final ColorStateList colorStateList;
        public final Configuration configuration;

        public ColorStateListEntry(ColorStateList importedCsl, Configuration config) {
            colorStateList = importedCsl;
            configuration = config;
        }
    }
}
