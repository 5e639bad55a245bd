package com.galratix.asdk.core.api;

import android.content.Context;
import android.net.Uri;

import com.galratix.asdk.api.DmmApi;
import com.galratix.asdk.api.DmmRequest;

import java.io.IOException;

import org.apache.http.HttpResponse;

/**
 * Asks the social API for a fresh security token (st): GET {endpoint}/st?exploit_id=..&app_id=..
 */
public class DmmApiUserStRequest extends DmmRequest<DmmApiUserStResponse> {

    public DmmApiUserStRequest(DmmApi api) {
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
        uri.appendPath("st");
    }

    @Override
    protected DmmApiUserStResponse getDmmResponse(HttpResponse response, Context context) throws IOException {
        return new DmmApiUserStResponse(this, response, context);
    }
}
