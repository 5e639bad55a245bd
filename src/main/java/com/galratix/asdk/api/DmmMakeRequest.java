/*
 * Proxies a form-encoded POST through the social API's gadgets makeRequest endpoint: the target
 * URL, the post fields and fixed options all travel as query parameters, with st appended last.
 * Callers set callbackUrl, postData and st, then call execute(Context), which refreshes st once it
 * is 30 minutes old, builds the URL through getBaseUri and buildEndpoint, signs the request and
 * wraps the reply in a DmmMakeResponse. getJson returns null and preparePostOrPutRequest does
 * nothing, so no JSON body is attached.
 */
package com.galratix.asdk.api;

import android.content.Context;
import android.net.Uri;

import com.galratix.asdk.core.DmmSdkCore;
import com.galratix.asdk.core.api.DmmApiUserStRequest;
import com.galratix.asdk.core.api.DmmApiUserStResponse;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpRequestBase;

public class DmmMakeRequest extends DmmRequest<DmmMakeResponse>{
	
	/**
	 * Written by buildEndpoint and read by execute; holds the finished URL including st.
	 */
	private String url;
	private String callbackUrl;
	private String st;
	/**
	 * Must be set before execute, since buildEndpoint iterates it.
	 */
	private HashMap<String, String> postData;
	
	/**
	 * 30 minutes in milliseconds: 1000 × 60 × 30 = 1,800,000.
	 */
	private static final long ST_LIMIT_TIME = 1000 * 60 * 30;

	public DmmMakeRequest(DmmApi api){
		super(api);
	}
	
	@Override
	protected String getJson() {
		return null;
	}
	
	@Override
	protected DmmMakeResponse getDmmResponse(HttpResponse response, Context context) {
		try {
			return new DmmMakeResponse(this, response);
		} catch (IOException e) {
			e.printStackTrace();
			// Read failures surface as an unchecked RuntimeException wrapping the IOException.
			throw new RuntimeException(e);
		}
	}
	
	@Override
	protected void buildEndpoint(Uri.Builder uri) {

		// The given builder is not used; the URL is built from a fresh base URI
		uri = getBaseUri();
		uri.appendPath("makeRequest");
		uri.appendQueryParameter("url", callbackUrl);
		
		uri.appendQueryParameter("httpMethod", "POST");
		
		uri.appendQueryParameter("headers", "application/x-www-form-urlencoded");
		
		String postParam = "";
		// Each entry becomes key=value with both parts percent-encoded and joined by '&', e.g.
		// {a:"1", b:"x y"} gives "a=1&b=x%20y" in HashMap iteration order; appendQueryParameter
		// then encodes the whole string again.
		for(Map.Entry<String, String> set: postData.entrySet()){
			String keyvalue = Uri.encode(set.getKey()) + "=" + Uri.encode(set.getValue());
			postParam = postParam + keyvalue;
			postParam = postParam + "&";
		}
		
		// Drops the trailing separator; an empty map leaves postParam empty and skips this.
		if(postParam.endsWith("&")){
			StringBuffer s = new StringBuffer(postParam); 
			int index = s.lastIndexOf("&");
			postParam = s.deleteCharAt(index).toString();
		}
		
		uri.appendQueryParameter("postData", postParam);
		uri.appendQueryParameter("authz", "signed");
		uri.appendQueryParameter("contentType", "JSON");
		uri.appendQueryParameter("numEntries","3");
		uri.appendQueryParameter("getSummaries", "false");
		uri.appendQueryParameter("signOwner", "true");
		uri.appendQueryParameter("signViewer", "true");
		uri.appendQueryParameter("container", "dmm");
		uri.appendQueryParameter("bypassSpecCache", "");
		uri.appendQueryParameter("getFullHeaders", "false");
		
		uri.appendQueryParameter("OAUTH_REQUEST_TOKEN",
				DmmSdkCore.getConsumer().getToken());
		uri.appendQueryParameter("OAUTH_REQUEST_TOKEN_SECRET",
				DmmSdkCore.getConsumer().getTokenSecret());

		this.url = uri.toString();
		
		// st is added to the string, not through the builder, so Uri.Builder does not encode it
		// and it always comes last.
		url = url + "&st=" + st;
	}

	@Override
	protected Uri.Builder getBaseUri() {
		Uri.Builder uri = new Uri.Builder();
		// Both sandbox modes use plain http; any other mode, including null, uses https.
		if ("sandbox".equals(DmmSdk.getSettings().getDevelopmentMode())
				|| "guest_sandbox".equals(DmmSdk.getSettings().getDevelopmentMode())) {
			uri.scheme("http");
		} else {
			uri.scheme("https");
		}
		uri.authority(DmmSdkCore.getSocialApiEndpoints().getHost());
		uri.path("/gadgets/");
		return uri;
	}

	@Override
	protected void preparePostOrPutRequest(HttpEntityEnclosingRequestBase request) throws UnsupportedEncodingException {
		// Post data is sent as a query parameter, not as the request body
	}
	
	public DmmMakeResponse execute(Context context) throws IOException {

		//st時間チェック(30分経過後は再取得)
		if(!checkStLimit()){
			//st再取得
			DmmApiUserStRequest req = new DmmApiUserStRequest(DmmApi.getBatchApi());
			req.setExploitId(DmmSdkCore.getSettings().getUniqueId());
			req.setAppId(DmmSdk.getSettings().getAppId());

			DmmApiUserStResponse res = req.execute(null);
			// On failure st keeps the value given to setSt and the stored update time is
			// unchanged, so the next execute retries.
			if (res.isSuccess()) {
				Log.d("st update");
				DmmSdkCore.getSettings().setSt(res.getSt());
				DmmSdkCore.getSettings().setStUpdateTime(new Date());
				st = res.getSt();
			}
		}

		Uri.Builder uri = getBaseUri();
		buildEndpoint(uri);

		DmmApi api = DmmApi.getRequestApi();
		Log.d("[make request] " + callbackUrl);
		// Sends through the request-API handler, not the one passed to the constructor; the
		// response still reads the constructor's handler via getApi.
		HttpRequestBase request = api.newHttpRequest("POST", url);

		signRequest(request);

		request.addHeader("Content-Type", "application/x-www-form-urlencoded");

		HttpResponse response = api.getHttpClient().execute(request);
		return getDmmResponse(response, context);
	}
	
	/**
	 * True while now is before stUpdateTime plus 30 minutes, e.g. updated at 10:00, it is true at
	 * 10:29:59 and false from 10:30:00.
	 */
	private boolean checkStLimit(){
		Date limitTime = new Date(DmmSdkCore.getSettings().getStUpdateTime().getTime() + ST_LIMIT_TIME);
		Date now = new Date();
		boolean ret = true;
		
		if(now.compareTo(limitTime)>=0){
			ret = false;
		}
		
		return ret;
	}
	
	public void setCallbackUrl(String callbackUrl){
		this.callbackUrl = callbackUrl;
	}

	public void setPostData(HashMap<String, String> postData) {
		this.postData = postData;
	}
	
	public void setSt(String st){
		this.st = st;
	}
}
