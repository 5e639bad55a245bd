/*
 * Builds a request for the Smartphone_Api_Version.GetVersion API on top of ApiConnection,
 * registering app_id as the only required parameter; DmmUpdateNotification calls it to fetch
 * version data.
 */
package com.galratix.app.notification.connection;

import android.content.Context;

import com.android.volley.Response;
import com.galratix.app.connection.ApiConnection;
import com.galratix.app.connection.DmmListener;

import java.util.Map;

public class GetVersionConnection<T> extends ApiConnection<T> {

    // Be used in a constructor method.
    private static final String[] REQUERYED_PARAM_NAMES = {
            GetVersionConnection.API_KEY_APPID
    };

    /**
	 * Constructor.
	 */
	public GetVersionConnection(
			Context context,
			Map<String, String> params,
			Class<T> entity,
			DmmListener<T> listener) {
		
		// API_VAL_MESSAGE is passed to the parent as the API name.
		super(context, API_VAL_MESSAGE, params, entity, listener);
        // Set after super in both constructors, so every instance requires app_id.
        setRequiredParamNames(REQUERYED_PARAM_NAMES);
	}
	
	/**
	 * Constructor
	 */
	public GetVersionConnection(
			Context context,
			Map<String, String> params,
			Class<T> entity,
			DmmListener<T> listener,
			Response.ErrorListener errorListener) {
		
		super(context, API_VAL_MESSAGE, params, entity, listener, errorListener);
        setRequiredParamNames(REQUERYED_PARAM_NAMES);
	}
	
    public static final String API_KEY_MESSAGE = "message";
    public static final String API_VAL_MESSAGE = "Smartphone_Api_Version.GetVersion";
    public static final String API_KEY_APPID = "app_id";

}
