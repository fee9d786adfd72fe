package app.localization;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

/**
 * The Flutter localization channel: native sends the device's locales to Dart on it (setLocale),
 * and Dart asks it for an app string in a locale (Localization.getStringResource, answered by
 * lookup).
 */
public class LocaleResolver {

    public interface StringLookup {
        String lookup(String key, String locale);
    }

    public final MethodChannel channel;
    public StringLookup lookup;

    public LocaleResolver(BinaryMessenger messenger) {
        channel = new MethodChannel(messenger, "flutter/localization");
        channel.setMethodCallHandler(new MethodChannel.MethodCallHandler() {
            @Override
            public void onMethodCall(MethodCall call, MethodChannel.Result result) {
                if (call.method.equals("Localization.getStringResource") && lookup != null) {
                    result.success(lookup.lookup((String) call.argument("key"), (String) call.argument("locale")));
                } else {
                    result.notImplemented();
                }
            }
        });
    }
}
