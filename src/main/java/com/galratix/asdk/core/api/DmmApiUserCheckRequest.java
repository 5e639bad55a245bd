/*
 * Requests the usercheck endpoint. DmmSdkCore.initializeUser sets exploit_id and app_id and
 * executes it, and getDmmResponse turns the HTTP answer into a DmmApiUserCheckResponse that also
 * gets the Android context.
 */
package com.galratix.asdk.core.api;

import android.content.Context;

import com.galratix.asdk.api.DmmApi;

import java.io.IOException;

import org.apache.http.HttpResponse;

/**
 * Checks a user on the social API: GET {endpoint}/usercheck?exploit_id=..&app_id=..
 */
public class DmmApiUserCheckRequest extends DmmApiUserRequest<DmmApiUserCheckResponse> {

    public DmmApiUserCheckRequest(DmmApi api) {
        // "usercheck" is the path segment that buildEndpoint appends to the endpoint.
        super(api, "usercheck");
    }

    @Override
    protected DmmApiUserCheckResponse getDmmResponse(HttpResponse response, Context context) throws IOException {
        return new DmmApiUserCheckResponse(this, response, context);
    }
}
