package com.galratix.asdk.api;

import com.galratix.asdk.core.DmmSdkCore;

import java.security.InvalidParameterException;

import oauth.signpost.OAuthConsumer;
import oauth.signpost.commonshttp.CommonsHttpOAuthConsumer;
import oauth.signpost.exception.OAuthException;

import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpRequestBase;

/**
 * Sends the platform API requests, signed with OAuth 1.0. The batch API signs with the consumer key and secret
 * only; the request API also with the user's access token.
 */
public final class DmmApi {

    private static DmmApi REQUEST_API;

    private final OAuthConsumer consumer;

    private DmmApi(OAuthConsumer consumer) {
        this.consumer = consumer;
    }

    /**
     * The API signed with the consumer key and secret.
     */
    public static DmmApi getBatchApi() {
        OAuthConsumer core = DmmSdkCore.getConsumer();
        return new DmmApi(new CommonsHttpOAuthConsumer(core.getConsumerKey(), core.getConsumerSecret()));
    }

    /**
     * The API signed with the consumer and the user's access token. It is kept until {@link #clearRequestApi()}.
     */
    public static synchronized DmmApi getRequestApi() {
        if (REQUEST_API == null) {
            OAuthConsumer core = DmmSdkCore.getConsumer();
            OAuthConsumer consumer = new CommonsHttpOAuthConsumer(core.getConsumerKey(), core.getConsumerSecret());
            consumer.setTokenWithSecret(core.getToken(), core.getTokenSecret());
            REQUEST_API = new DmmApi(consumer);
        }
        return REQUEST_API;
    }

    /**
     * Drops the request API, so that the next one takes the current access token.
     */
    public static synchronized void clearRequestApi() {
        REQUEST_API = null;
    }

    /**
     * A request for the HTTP method (GET, POST, PUT or DELETE) and URL.
     */
    public HttpRequestBase newHttpRequest(String method, String url) {
        if ("GET".equalsIgnoreCase(method)) {
            return new HttpGet(url);
        } else if ("POST".equalsIgnoreCase(method)) {
            return new HttpPost(url);
        } else if ("PUT".equalsIgnoreCase(method)) {
            return new HttpPut(url);
        } else if ("DELETE".equalsIgnoreCase(method)) {
            return new HttpDelete(url);
        }
        throw new InvalidParameterException(method);
    }

    public HttpClient getHttpClient() {
        return DmmSdk.getDefaultHttpClient();
    }

    /**
     * Adds the OAuth 1.0 Authorization header.
     */
    public void signRequest(HttpRequestBase request) {
        try {
            consumer.sign(request);
        } catch (OAuthException e) {
            throw new IllegalStateException(e);
        }
    }
}
