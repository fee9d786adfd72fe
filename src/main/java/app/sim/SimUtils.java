/*
 * Static helpers that query SIM and subscription state through the Android telephony services.
 * Each method looks up the system service itself, so callers only supply a Context and share no
 * state.
 */
package app.sim;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;

import java.util.List;

import androidx.core.content.ContextCompat;
import app.build.BuildChecks;

public class SimUtils {

        /**
         * Returns null rather than an empty list in three cases: the API level is below 22, the
         * subscription service is unavailable, or READ_PHONE_STATE has not been granted. A
         * non-null result is whatever list the platform returns.
         */
        public static List<SubscriptionInfo> getActiveSubscriptions(Context context) {

            List<SubscriptionInfo> availableSubscriptions = null;

            if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1 ) {

                SubscriptionManager subscriptionManager;

                subscriptionManager = (SubscriptionManager) context.
                            getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE);

                if ( subscriptionManager != null && ContextCompat.checkSelfPermission(context,
                    Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED)

                    availableSubscriptions = subscriptionManager.getActiveSubscriptionInfoList();
            }

            return(availableSubscriptions);
        }

        /**
         * Treats every state other than SIM_STATE_ABSENT as present, so a locked or unknown SIM
         * still counts. The telephony service must exist, because its result is used without a
         * null check.
         */
        public static boolean hasSimCard(final Context context) {

            final TelephonyManager telephonyManager = (TelephonyManager) context.
                                getSystemService(Context.TELEPHONY_SERVICE);

            int simState = telephonyManager.getSimState();

            return(simState != TelephonyManager.SIM_STATE_ABSENT);
        }

        /**
         * The permission lint warning is suppressed instead of checked at runtime, so the caller
         * must hold READ_PHONE_STATE or the platform throws SecurityException. The method returns
         * true only when at least two subscriptions are active, for example two SIMs.
         */
        @SuppressLint("MissingPermission")
        public static boolean hasMultipleSims(final Context context) {

            if ( BuildChecks.isSupported() ) {

                SubscriptionManager subscriptionManager =
                            (SubscriptionManager) context.getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE);

                if ( subscriptionManager == null)
                    return false;

                List<SubscriptionInfo> subInfoList = subscriptionManager.getActiveSubscriptionInfoList();

                return( subInfoList != null && subInfoList.size() > 1 );
            }
            return(false);
        }

        /**
         * Returns a tri-state result: true when the SIM is ready, false for any other state, and
         * null when the telephony service is unavailable.
         */
        public static Boolean isSimReady(final Context context) {

            TelephonyManager telephonyManager =
                        (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

            return(telephonyManager != null ? telephonyManager.getSimState() == TelephonyManager.
                            SIM_STATE_READY : null);
        }
    }
