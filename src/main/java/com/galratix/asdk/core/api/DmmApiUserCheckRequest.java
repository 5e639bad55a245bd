package com.galratix.asdk.core.api;

import android.content.Context;
import android.net.Uri;

import com.galratix.asdk.api.DmmApi;
import com.galratix.asdk.api.DmmRequest;

import java.io.IOException;

import org.apache.http.HttpResponse;

/**
 * Checks a user on the social API: GET {endpoint}/usercheck?exploit_id=..&app_id=..
 */
public class DmmApiUserCheckRequest extends DmmRequest<DmmApiUserCheckResponse> {

    public DmmApiUserCheckRequest(DmmApi api) {
        super(api);
    }

    public void setExploitId(String exploitId) {
        getParameters().put("exploit_id", exploitId);
    }

    public void setAppId(String appId) {
        getParameters().put("app_id", appId);
    }

    @Override
    protected void buildEndpoint(Uri.Builder uri) {
        uri.appendPath("usercheck");
    }

    @Override
    protected DmmApiUserCheckResponse getDmmResponse(HttpResponse response, Context context) throws IOException {
        return new DmmApiUserCheckResponse(this, response, context);
    }
}
