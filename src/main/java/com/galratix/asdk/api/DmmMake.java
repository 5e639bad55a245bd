package com.galratix.asdk.api;

/**
 * The answer of a makeRequest call: the body and the response code of the proxied request.
 */
public class DmmMake {

    private String body;

    private int rc;

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public int getRc() {
        return rc;
    }

    public void setRc(int rc) {
        this.rc = rc;
    }
}
