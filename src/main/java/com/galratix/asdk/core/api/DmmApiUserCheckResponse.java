/*
 * Parses the usercheck answer after the superclass has read the response. On success it keeps the
 * user id, adult flag, st and OAuth token pair, which DmmSdkCore.initializeUser copies into the
 * settings and the consumer. Otherwise it keeps the error number and passes the error message to
 * the superclass.
 */
package com.galratix.asdk.core.api;

import android.content.Context;

import com.galratix.asdk.api.DmmResponse;

import java.io.IOException;
import java.util.Map;

import net.arnx.jsonic.JSON;
import net.arnx.jsonic.JSONException;

import org.apache.http.HttpResponse;

/**
 * The user check: the user, its adult flag, st and access token; or the error number (2000: no profile, 300: bad
 * id) and message.
 */
public class DmmApiUserCheckResponse extends DmmResponse<DmmApiUserCheckRequest> {

    // No initializers: loadJson runs from the super constructor.
    private String userId;
    private boolean adult;
    private String st;
    private String oauthToken;
    private String oauthTokenSecret;
    private int errorNumber;

    public DmmApiUserCheckResponse(DmmApiUserCheckRequest sourceRequest, HttpResponse response, Context context)
            throws IOException {
        super(sourceRequest, response, context);
    }

    @Override
    protected void loadJson(String json) {
        Map<String, Object> map;
        try {
            // A body that is not JSON returns early and leaves every field at its default: null
            // strings, false and an error number of 0.
            map = JSON.decode(json);
        } catch (JSONException e) {
            return;
        }
        // The branch uses isSuccess as the superclass has set it by the time it calls loadJson.
        if (isSuccess()) {
            userId = (String) map.get("user_id");
            // Only a JSON true counts as adult; a missing key, false or the string "true" all give
            // false.
            adult = Boolean.TRUE.equals(map.get("is_adult"));
            st = (String) map.get("st");
            oauthToken = (String) map.get("oauth_token");
            oauthTokenSecret = (String) map.get("oauth_token_secret");
        } else {
            // A missing or non-numeric error_number keeps 0, and intValue truncates a fraction, so
            // 2000.0 gives 2000.
            if (map.get("error_number") instanceof Number) {
                errorNumber = ((Number) map.get("error_number")).intValue();
            }
            setErrorMessage((String) map.get("error_message"));
        }
    }

    public String getUserId() {
        return userId;
    }

    public boolean isAdult() {
        return adult;
    }

    public String getSt() {
        return st;
    }

    public String getOauthToken() {
        return oauthToken;
    }

    public String getOauthTokenSecret() {
        return oauthTokenSecret;
    }

    public int getErrorNumber() {
        return errorNumber;
    }
}
