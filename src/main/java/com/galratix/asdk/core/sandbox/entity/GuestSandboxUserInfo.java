package com.galratix.asdk.core.sandbox.entity;

import android.content.Context;

import com.galratix.app.auth.entity.UserInfo;

/**
 * The guest signed in on the sandbox login screen in guest mode (unique id, secure id).
 */
public class GuestSandboxUserInfo extends UserInfo {

    public GuestSandboxUserInfo(Context context) {
        super(context, "GuestSandboxUserInfo");
    }
}
