/*
 * Base for the user endpoints. A subclass supplies the path segment, the setters put exploit_id
 * and app_id into the request parameters, and buildEndpoint appends the path to the endpoint URI.
 */
package com.galratix.asdk.core.api;

import android.net.Uri;

import com.galratix.asdk.api.DmmApi;
import com.galratix.asdk.api.DmmRequest;
import com.galratix.asdk.api.DmmResponse;

/**
 * A social API request about a user: GET {endpoint}/{path}?exploit_id=..&app_id=..
 *
 * @param <T> response type
 */
abstract class DmmApiUserRequest<T extends DmmResponse<?>> extends DmmRequest<T> {

    private final String path;

    DmmApiUserRequest(DmmApi api, String path) {
        super(api);
        this.path = path;
    }

    public void setExploitId(String exploitId) {
        getParameters().put("exploit_id", exploitId);
    }

    public void setAppId(String appId) {
        getParameters().put("app_id", appId);
    }

    @Override
    protected void buildEndpoint(Uri.Builder uri) {
        // appendPath adds one encoded segment, so "st" gives {endpoint}/st.
        uri.appendPath(path);
    }
}
