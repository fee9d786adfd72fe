/*
 * A raw map that starts with one entry, setting "route" to "consent".
 */
package com.sollator.activity;

import java.util.HashMap;

public class ConsentRouteMap extends HashMap {
    public ConsentRouteMap(GaldaliaFlutterActivity.EnrollTask enrollTask) {
        super();
        put("route", "consent");
    }
}
