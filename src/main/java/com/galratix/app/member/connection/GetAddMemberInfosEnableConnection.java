/*
 * Builds a request for the Member.GetAddMemberInfosEnable API on top of ApiConnection: both
 * constructors hand the context, request params, response entity class and listeners to the parent
 * along with the API name, then register email as the only required parameter name.
 */
package com.galratix.app.member.connection;

import android.content.Context;

import com.android.volley.Response;
import com.galratix.app.connection.ApiConnection;
import com.galratix.app.connection.DmmListener;

import java.util.Map;

public class GetAddMemberInfosEnableConnection<T> extends ApiConnection<T> {

    // Be used in a constructor method.
    private static final String[] REQUERYED_PARAM_NAMES = {
            GetAddMemberInfosEnableConnection.API_KEY_EMAIL
    };

    /**
	 * Constructor.
	 */
	public GetAddMemberInfosEnableConnection(
			Context context,
			Map<String, String> params,
			Class<T> entity,
			DmmListener<T> listener) {
		
		// API_VAL_MESSAGE is the API name that the parent receives; the error-listener constructor
		// below passes the same value.
		super(context, API_VAL_MESSAGE, params, entity, listener);
        // Called after super in both constructors, so every instance carries the same one-entry
        // list, whichever constructor built it.
        setRequiredParamNames(REQUERYED_PARAM_NAMES);
	}
	
	/**
	 * Constructor
	 */
	public GetAddMemberInfosEnableConnection(
			Context context,
			Map<String, String> params,
			Class<T> entity,
			DmmListener<T> listener,
			Response.ErrorListener errorListener) {
		
		super(context, API_VAL_MESSAGE, params, entity, listener, errorListener);
        setRequiredParamNames(REQUERYED_PARAM_NAMES);
	}
	
    /*
	 * Remark that it is a fixed value.
	 */
	public static final String API_KEY_EMAIL = "email";

    /**
     * API_KEY_MESSAGE is not used by this class itself.
     */
    public static final String API_KEY_MESSAGE = "message";
    public static final String API_VAL_MESSAGE = "Member.GetAddMemberInfosEnable";
}
