package com.galratix.asdk.core;

import java.io.Serializable;
import java.util.Date;

/**
 * The state the SDK keeps at run time: the signed-in user, its security token (st) and the maintenance flag.
 */
public class DmmSdkCoreSetting implements Serializable {

    private static final long serialVersionUID = 8046203962307216478L;

    private String userId;

    private String uniqueId;

    private String secureId;

    private String st;

    private Date stUpdateTime = new Date(0);

    private boolean adult;

    private boolean mente;

    public String getUserId() {
        return userId;
    }

    void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUniqueId() {
        return uniqueId;
    }

    public void setUniqueId(String uniqueId) {
        this.uniqueId = uniqueId;
    }

    public String getSecureId() {
        return secureId;
    }

    public void setSecureId(String secureId) {
        this.secureId = secureId;
    }

    public String getSt() {
        return st;
    }

    public void setSt(String st) {
        this.st = st;
    }

    /** When st was issued; st is refreshed 30 minutes after it. */
    public Date getStUpdateTime() {
        return stUpdateTime;
    }

    public void setStUpdateTime(Date stUpdateTime) {
        this.stUpdateTime = stUpdateTime;
    }

    public boolean isAdult() {
        return adult;
    }

    void setAdult(boolean adult) {
        this.adult = adult;
    }

    /** Whether the platform is under maintenance. */
    public boolean isMente() {
        return mente;
    }

    void setMente(boolean mente) {
        this.mente = mente;
    }
}
