/*
 * Connects Android string resources to a LocaleResolver in two directions. The constructor gives
 * the resolver a lookup that finds a string resource by name, optionally in a locale given as a
 * tag, and returns null when no such resource exists. applyConfiguration flattens a
 * Configuration's locales into strings and sends them over the resolver's channel as a setLocale
 * call.
 */
package app.locale;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.LocaleList;

import app.localization.LocaleResolver;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class LocaleApplier {

  public final Context context;
  public final LocaleResolver resolver;

  @SuppressWarnings("deprecation")
  public LocaleApplier(Context context, LocaleResolver resolver) {
    this.context = context;
    this.resolver = resolver;

    LocaleResolver.StringLookup stringLookup = new LocaleResolver.StringLookup() {

      @Override
      public String lookup(String key, String fullyQualifiedLocale) {
        String value = null;
        Locale originalLocale = null;

        Context localeContext = LocaleApplier.this.context;

        if (fullyQualifiedLocale != null) {

          // Both separators are accepted by normalising to '-'. The -1 limit keeps trailing empty
          // parts, which fit neither length test and are ignored. For example, "en_US" gives
          // language "en" and country "US".
          fullyQualifiedLocale = fullyQualifiedLocale.replace('_', '-');

          String[] parts = fullyQualifiedLocale.split("-", -1);

          String language = parts[0];
          String country = "";
          String variant = "";

          // A 4-character second part becomes the variant and moves the index on, so the country
          // comes from the next part. For example, "zh_Hant_TW" gives variant "Hant" and country
          // "TW".
          int idx = 1;
          if (parts.length > idx && parts[idx].length() == 4) {
            variant = parts[idx++];
          }
          if (parts.length > idx && parts[idx].length() >= 2 && parts[idx].length() <= 3) {
            country = parts[idx];
          }

          Locale locale = new Locale(language, country, variant);

          // Below API 17 the shared Resources are switched to the locale in place, and
          // originalLocale keeps the previous one so it can be put back.
          if (Build.VERSION.SDK_INT < 17) {
            Resources resources = LocaleApplier.this.context.getResources();
            Configuration configuration = resources.getConfiguration();

            originalLocale = configuration.locale;

            configuration.locale = locale;
            resources.updateConfiguration(configuration, null);
          } else {
            // From API 17 a copied configuration backs a separate context, so the app's own
            // Resources stay unchanged and need no restore.
            Configuration overrideConfiguration = new Configuration(LocaleApplier.this.context.getResources().getConfiguration());
            overrideConfiguration.setLocale(locale);
            localeContext = LocaleApplier.this.context.createConfigurationContext(overrideConfiguration);
          }
        }

        Resources resources = localeContext.getResources();
        String packageName = LocaleApplier.this.context.getPackageName();

        int resId = resources.getIdentifier(key, "string", packageName);
        if (resId != 0) {
          value = localeContext.getResources().getString(resId);
        }

        // Without this restore, the temporary locale would stay in effect for every later resource
        // read in the app.
        if (fullyQualifiedLocale != null && Build.VERSION.SDK_INT < 17) {
          Resources res = LocaleApplier.this.context.getResources();
          Configuration conf = res.getConfiguration();
          conf.locale = originalLocale;
          res.updateConfiguration(conf, null);
        }

        return value;
      }
    };

    resolver.lookup = stringLookup;
  }

  @SuppressWarnings("deprecation")
  public void applyConfiguration(Configuration configuration) {
    List<Locale> matchedLocales = new ArrayList<>();

    if (Build.VERSION.SDK_INT >= 24) {
      LocaleList locales = configuration.getLocales();
      int size = locales.size();
      for (int idx = 0; idx < size; idx++) {
        matchedLocales.add(locales.get(idx));
      }
    } else {
      matchedLocales.add(configuration.locale);
    }

    // Flatten each locale into language, country, script and variant
    List<String> localeData = new ArrayList<>();
    for (Locale locale : matchedLocales) {
      locale.getLanguage();
      locale.getCountry();
      locale.getVariant();
      localeData.add(locale.getLanguage());
      localeData.add(locale.getCountry());
      // Each locale adds exactly four entries in a fixed order. The script is an empty string
      // before API 21.
      localeData.add(Build.VERSION.SDK_INT >= 21 ? locale.getScript() : "");
      localeData.add(locale.getVariant());
    }

    resolver.channel.invokeMethod("setLocale", localeData, null);
  }
}
