package com.galratix.asdk.core.sandbox.entity;

import android.content.Context;

import com.galratix.app.auth.entity.UserInfo;

/**
 * The member signed in on the sandbox login screen (unique id, secure id).
 */
public class SandboxUserInfo extends UserInfo {

    public SandboxUserInfo(Context context) {
        super(context, "SandboxUserInfo");
    }
}
