/*
 * Reads a fresh st from the st endpoint's answer. The super constructor passes the body to
 * loadJson, which decodes it only when the response counts as successful.
 */
package com.galratix.asdk.core.api;

import android.content.Context;

import com.galratix.asdk.api.DmmResponse;

import java.io.IOException;
import java.util.Map;

import net.arnx.jsonic.JSON;

import org.apache.http.HttpResponse;

/**
 * A fresh security token (st).
 */
public class DmmApiUserStResponse extends DmmResponse<DmmApiUserStRequest> {

    // No initializer: loadJson runs from the super constructor.
    private String st;

    public DmmApiUserStResponse(DmmApiUserStRequest sourceRequest, HttpResponse response, Context context)
            throws IOException {
        super(sourceRequest, response, context);
    }

    @Override
    protected void loadJson(String json) {
        // On failure the body is never decoded, and getSt returns null.
        if (isSuccess()) {
            // Here, unlike in the usercheck answer, a JSONException from decoding is not caught
            // and propagates out of loadJson.
            Map<String, Object> map = JSON.decode(json);
            st = (String) map.get("st");
        }
    }

    public String getSt() {
        return st;
    }
}
