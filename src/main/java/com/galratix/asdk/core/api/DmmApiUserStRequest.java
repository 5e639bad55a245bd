package com.galratix.asdk.core.api;

import android.content.Context;

import com.galratix.asdk.api.DmmApi;

import java.io.IOException;

import org.apache.http.HttpResponse;

/**
 * Asks the social API for a fresh security token (st): GET {endpoint}/st?exploit_id=..&app_id=..
 */
public class DmmApiUserStRequest extends DmmApiUserRequest<DmmApiUserStResponse> {

    public DmmApiUserStRequest(DmmApi api) {
        super(api, "st");
    }

    @Override
    protected DmmApiUserStResponse getDmmResponse(HttpResponse response, Context context) throws IOException {
        return new DmmApiUserStResponse(this, response, context);
    }
}
