package com.galratix.asdk.core;

import com.galratix.asdk.api.DmmApi;
import com.galratix.asdk.api.DmmSdk;
import com.galratix.asdk.api.DmmSdkNotInitializedException;
import com.galratix.asdk.core.api.DmmApiUserCheckRequest;
import com.galratix.asdk.core.api.DmmApiUserCheckResponse;
import com.galratix.asdk.core.util.XmlParseUtil;

import java.io.IOException;
import java.util.Date;
import java.util.Map;

import oauth.signpost.OAuthConsumer;
import oauth.signpost.commonshttp.CommonsHttpOAuthConsumer;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.EntityUtils;
import org.xmlpull.v1.XmlPullParserException;

/**
 * The SDK's core state: the OAuth consumer, the endpoints read from the platform's configuration, and the
 * signed-in user.
 */
public final class DmmSdkCore {

	/** Endpoint configurations (element/key/value XML): environment, "sandbox" or "release", configuration name. */
	private static final String CONFIG_URL = "http://sdk.platform.example/asdk/%s/%s/%s.xml";

	private static DmmSdkCoreSetting SETTINGS = new DmmSdkCoreSetting();

	private static OAuthConsumer CONSUMER;

	private static SocialApiEndpointConfig SOCIAL_API_ENDPOINTS;

	private static PortalAppEndpointConfig PORTAL_APP_ENDPOINTS;

	/** The web view pages' URLs, under the same keys as their titles. */
	private static WebViewTitleConfig WEB_VIEW_ENDPOINTS;

	private static WebViewTitleConfig WEB_VIEW_TITLE_CONFIG;

	private static MaintenanceConfig MAINTENANCE_CONFIG;

	private static boolean INITIALIZED;

	private DmmSdkCore() {
	}

	public static void initializeConsumer(String consumerKey, String consumerSecret) {
		CONSUMER = new CommonsHttpOAuthConsumer(consumerKey, consumerSecret);
	}

	/**
	 * The consumer; after the user check it also holds the user's access token.
	 */
	public static OAuthConsumer getConsumer() {
		if (CONSUMER == null) {
			throw new DmmSdkNotInitializedException();
		}
		return CONSUMER;
	}

	public static DmmSdkCoreSetting getSettings() {
		return SETTINGS;
	}

	/**
	 * Reads the endpoint, web view, title and maintenance configurations from the platform.
	 */
	public static void initializeEndpoints() throws IOException {
		SOCIAL_API_ENDPOINTS = new SocialApiEndpointConfig(loadConfig("social_api"));
		PORTAL_APP_ENDPOINTS = new PortalAppEndpointConfig(loadConfig("portal_app"));
		WEB_VIEW_ENDPOINTS = new WebViewTitleConfig(loadConfig("webview"));
		WEB_VIEW_TITLE_CONFIG = new WebViewTitleConfig(loadConfig("webview_title"));
		Map<String, String> maintenance = loadConfig("maintenance");
		MAINTENANCE_CONFIG = new MaintenanceConfig(maintenance);
		SETTINGS.setMente(Boolean.parseBoolean(maintenance.get("mente")));
	}

	private static Map<String, String> loadConfig(String name) throws IOException {
		String mode = DmmSdk.getSettings().getDevelopmentMode().endsWith("sandbox") ? "sandbox" : "release";
		String url = String.format(CONFIG_URL, DmmSdk.getSettings().getEnvironment(), mode, name);
		HttpResponse response = DmmSdk.getDefaultHttpClient().execute(new HttpGet(url));
		HttpEntity entity = response.getEntity();
		try {
			if (response.getStatusLine().getStatusCode() != 200) {
				throw new IOException(url + ": " + response.getStatusLine());
			}
			return XmlParseUtil.getElements(entity.getContent());
		} catch (XmlPullParserException e) {
			throw new IOException(e);
		} finally {
			EntityUtils.consume(entity);
		}
	}

	/**
	 * Checks the user on the platform. On success the settings take the user id, the adult flag and st, and the
	 * consumer the user's access token.
	 */
	public static DmmApiUserCheckResponse initializeUser(String uniqueId) throws IOException {
		DmmApiUserCheckRequest request = new DmmApiUserCheckRequest(DmmApi.getBatchApi());
		request.setExploitId(uniqueId);
		request.setAppId(DmmSdk.getSettings().getAppId());
		DmmApiUserCheckResponse response = request.execute();
		if (response.isSuccess()) {
			SETTINGS.setAdult(response.isAdult());
			initializeUser(response.getUserId(), response.getOauthToken(), response.getOauthTokenSecret(),
					response.getSt());
		}
		return response;
	}

	/**
	 * Takes the guest user that the store app signed in.
	 */
	public static void guestInitializeUser(String id, String token, String tokenSecret, String st) {
		SETTINGS.setUniqueId(id);
		SETTINGS.setAdult(false);
		initializeUser(id, token, tokenSecret, st);
	}

	private static void initializeUser(String userId, String token, String tokenSecret, String st) {
		SETTINGS.setUserId(userId);
		SETTINGS.setSt(st);
		SETTINGS.setStUpdateTime(new Date());
		getConsumer().setTokenWithSecret(token, tokenSecret);
		DmmApi.clearRequestApi();
		INITIALIZED = true;
	}

	public static boolean isInitialized() {
		return INITIALIZED;
	}

	/**
	 * Forgets the signed-in user and the maintenance state, until the next initialization.
	 */
	public static void clearInitialized() {
		SETTINGS = new DmmSdkCoreSetting();
		INITIALIZED = false;
	}

	public static SocialApiEndpointConfig getSocialApiEndpoints() {
		return SOCIAL_API_ENDPOINTS;
	}

	public static PortalAppEndpointConfig getPortalAppEndpoints() {
		return PORTAL_APP_ENDPOINTS;
	}

	public static WebViewTitleConfig getWebViewEndpoints() {
		return WEB_VIEW_ENDPOINTS;
	}

	public static WebViewTitleConfig getWebViewTitleConfig() {
		return WEB_VIEW_TITLE_CONFIG;
	}

	public static MaintenanceConfig getMaintenanceConfig() {
		return MAINTENANCE_CONFIG;
	}
}
