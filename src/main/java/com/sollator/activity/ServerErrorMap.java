/*
 * A map carrying code 1303 and the API exception's error message, resolved through the enroll
 * task's context.
 */
package com.sollator.activity;

import app.api.ApiException;

import java.util.HashMap;

public class ServerErrorMap extends HashMap {

    public ServerErrorMap(GaldaliaFlutterActivity.EnrollTask enrollTask, ApiException e) {
        super();
        put("code", 1303);
        put("text", e.getErrorMessage(enrollTask.context));
    }
}
