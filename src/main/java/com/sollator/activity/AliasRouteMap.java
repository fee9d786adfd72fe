/*
 * A raw map that starts with one entry, setting "route" to "alias".
 */
package com.sollator.activity;

import java.util.HashMap;

public class AliasRouteMap extends HashMap {
    public AliasRouteMap(GaldaliaFlutterActivity.EnrollTask enrollTask) {
        super();
        put("route", "alias");
    }
}
