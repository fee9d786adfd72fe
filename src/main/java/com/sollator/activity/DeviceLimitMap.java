/*
 * A map carrying code 1301 and the device-limit description text, read from the enroll task's
 * activity resources.
 */
package com.sollator.activity;

import com.galdalia.security.R;

import java.util.HashMap;

public class DeviceLimitMap extends HashMap {
    public DeviceLimitMap(GaldaliaFlutterActivity.EnrollTask enrollTask) {
        super();
        put("code", 1301);
        put("text", enrollTask.activity.getString(R.string.device_limit_reached_description));
    }
}
