/*
 * Offers a choice between member login and guest login, and hands the outcome back to its caller
 * through setResult. The background image, button images and screen orientation all come from
 * DmmSdk settings. In development mode "guest_sandbox", both buttons open
 * DmmSandboxAuthenticationActivity, with isGuestMode recording which was pressed. Otherwise, the
 * member button returns START_TYPE_MEMBER at once and the guest button starts guest play through
 * AppStoreUtil. onActivityResult turns either sub-result into this activity's own result.
 */
package com.galratix.asdk.api.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.content.res.ResourcesCompat;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.galratix.asdk.api.DmmSdk;
import com.galratix.asdk.api.DmmSdkSetting;
import com.galratix.asdk.core.DmmSdkCore;
import com.galratix.asdk.core.sandbox.DmmSandboxAuthenticationActivity;
import com.galratix.asdk.core.util.AppStoreUtil;

public class DmmGuestLoginActivity extends Activity {
    /**
     * Intentにセットするゲストログインとメンバーログインを判別するKeyです<br>
     * 値は0、1を期待します<br>
     * 0->メンバーログイン<br>
     * 1->ゲストログイン<br>
     */
    public static final String EXTRA_KEY_START_TYPE = "extraStartType";
    /**
     * サンドボックス認証画面を呼び出す際のrequestCodeです
     */
    public static final int REQUEST_CODE_GUEST_SANDBOX = 0x333;
    /**
     * ゲストログイン用
     */
    public static final int START_TYPE_GUEST = 1;
    /**
     * メンバーログイン用　
     */
    public static final int START_TYPE_MEMBER = 0;

    /**
     * Set just before startSandboxActivity. It is sent to the sandbox as an extra and copied into
     * the OK result.
     */
    private boolean isGuestMode = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(getIdentifier("layout","activity_guest_login"));


        ImageView img = (ImageView)findViewById(getIdentifier("id","guestLoginImage"));
        // The background is looked up by the drawable name held in settings, not by an R constant.
        img.setImageDrawable(ResourcesCompat.getDrawable(getResources(), getResources().getIdentifier(DmmSdk.getSettings().getGuestBackground(),
                        "drawable", getPackageName()), null));

        //向き設定
        int orientation = DmmSdk.getSettings().getGuestOrientation();

        setGuestOrientation(orientation);

        ImageButton memberLoginButton = (ImageButton) findViewById(getIdentifier("id","loginButton"));
        setMemberButtonColor(memberLoginButton);
        memberLoginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Comparing from the literal side keeps a null development mode on the non-sandbox
                // path.
                if ("guest_sandbox".equals(DmmSdk.getSettings().getDevelopmentMode())) {
                    isGuestMode = false;
                    startSandboxActivity();
                } else {
                    Intent memberIntent = new Intent();
                    memberIntent.putExtra(EXTRA_KEY_START_TYPE,START_TYPE_MEMBER);
                    setResult(Activity.RESULT_OK, memberIntent);
                    finish();
                }
            }
        });



        ImageButton guestLoginButton = (ImageButton)findViewById(getIdentifier("id", "guestLoginButton"));
        setGuestButtonColor(guestLoginButton);
        guestLoginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ("guest_sandbox".equals(DmmSdk.getSettings().getDevelopmentMode())) {
                    isGuestMode = true;
                    startSandboxActivity();
                } else {
                    // The outcome of guest play arrives in onActivityResult under
                    // AppStoreUtil.REQUEST_CODE_GUEST_PLAY.
                    AppStoreUtil.callGuestPlay(DmmGuestLoginActivity.this, true);
                }
            }
        });

	}

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // The canceled result, with an empty "loginErrorMessageFromPortalApp" extra, is
                // set before the default key handling runs.
                Intent FinishLoginAppIntent = new Intent();
                FinishLoginAppIntent.putExtra("loginErrorMessageFromPortalApp", "");
                setResult(Activity.RESULT_CANCELED, FinishLoginAppIntent);
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        setResult(RESULT_CANCELED);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The sub-code defaults to RESULT_OK (-1) and is read from "extrakeyResultCode" only for
        // an OK result that has data. For sub-code 768, the method returns before setting any
        // result or finishing, so this screen stays open.
        int subResultCode = Activity.RESULT_OK;
        if (resultCode == Activity.RESULT_OK && data != null) {
            subResultCode = data.getIntExtra("extrakeyResultCode", Activity.RESULT_OK);
            if (subResultCode == 768) {
                return;
            }

        }
        // For sandbox login, an OK result returns the sandbox data (created if absent) with
        // extrakeyGuestMode added. Any other result is returned as canceled. Both paths finish.
        switch (requestCode) {
            case REQUEST_CODE_GUEST_SANDBOX:
                if (resultCode == Activity.RESULT_OK) {
                    if (data == null) {
                        data = new Intent();
                    }
                    data.putExtra("extrakeyGuestMode", isGuestMode);
                    this.setResult(Activity.RESULT_OK, data);
                } else {
                    this.setResult(Activity.RESULT_CANCELED, data);
                }
                finish();
                break;
            case AppStoreUtil.REQUEST_CODE_GUEST_PLAY:
                // A non-canceled, non-OK result code keeps the default sub-code of -1, so it falls
                // to the default case below and is canceled. For example, RESULT_FIRST_USER (1)
                // with data ends as RESULT_CANCELED.
                if (resultCode != Activity.RESULT_CANCELED && data != null) {
                    switch (subResultCode) {
                        // Member start is returned in a new Intent, so the guest-play data is not
                        // passed on.
                        case 770:
                            Intent memberIntent = new Intent();
                            memberIntent.putExtra(EXTRA_KEY_START_TYPE, START_TYPE_MEMBER);
                            this.setResult(Activity.RESULT_OK, memberIntent);
                            break;
                        case 769:
                            // The four guest credentials are taken from the result to initialize
                            // the guest user in core. The same data Intent is then returned with
                            // START_TYPE_GUEST added.
                            String guestId = data.getStringExtra("extrakeyGuestId");
                            String guestOauthToken = data.getStringExtra("extrakeyGuestOauthToken");
                            String guestOauthTokenSecret = data.getStringExtra("extrakeyGuestOauthTokenSecret");
                            String guestSt = data.getStringExtra("extrakeyGuestSt");
                            DmmSdkCore.guestInitializeUser(guestId, guestOauthToken, guestOauthTokenSecret, guestSt);

                            data.putExtra(EXTRA_KEY_START_TYPE,START_TYPE_GUEST);

                            this.setResult(Activity.RESULT_OK, data);
                            break;
                        case 786:
                        // These codes return canceled with the data attached, and finish here,
                        // returning early so the shared finish below is skipped.
                        case 787:
                        case 788:
                            setResult(Activity.RESULT_CANCELED, data);
                            finish();
                            return;
                        // Unlisted sub-codes are canceled without data.
                        default:
                            this.setResult(Activity.RESULT_CANCELED);
                            break;
                    }
                    finish();
                } else {
                    this.setResult(Activity.RESULT_CANCELED);
                    finish();
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }


    }

    private void startSandboxActivity() {
        Intent intent = new Intent(this, DmmSandboxAuthenticationActivity.class);
        intent.setAction(Intent.ACTION_SEND);
        intent.putExtra("loginActivityRefererUserOnResult", true);
        intent.putExtra("extrakeyGuestMode", isGuestMode);
        startActivityForResult(intent, REQUEST_CODE_GUEST_SANDBOX);
    }

    /**
     * Only blue, pink, green and yellow swap the image; any other or null color keeps the image
     * from the layout.
     */
    private void setMemberButtonColor(ImageButton imageButton){
        if("blue".equals(DmmSdk.getSettings().getGuestColor())){
            imageButton.setImageResource(getIdentifier("drawable", "btn_member_play_bl"));
        }else if("pink".equals(DmmSdk.getSettings().getGuestColor())){
            imageButton.setImageResource(getIdentifier("drawable", "btn_member_play_pi"));
        } else if("green".equals(DmmSdk.getSettings().getGuestColor())){
            imageButton.setImageResource(getIdentifier("drawable", "btn_member_play_gr"));
        } else if("yellow".equals(DmmSdk.getSettings().getGuestColor())){
            imageButton.setImageResource(getIdentifier("drawable", "btn_member_play_ye"));
        }
    }

    /**
     * Same color mapping as the member button, using the btn_guest_play drawables.
     */
    private void setGuestButtonColor(ImageButton imageButton){
        if("blue".equals(DmmSdk.getSettings().getGuestColor())){
            imageButton.setImageResource(getIdentifier("drawable", "btn_guest_play_bl"));
        }else if("pink".equals(DmmSdk.getSettings().getGuestColor())){
            imageButton.setImageResource(getIdentifier("drawable", "btn_guest_play_pi"));
        } else if("green".equals(DmmSdk.getSettings().getGuestColor())){
            imageButton.setImageResource(getIdentifier("drawable", "btn_guest_play_gr"));
        } else if("yellow".equals(DmmSdk.getSettings().getGuestColor())){
            imageButton.setImageResource(getIdentifier("drawable", "btn_guest_play_ye"));
        }
    }

    private void setGuestOrientation(int orientation){
        // Only GUEST_ORIENTATION_PORTRAIT selects portrait. Every other value, including 0, gives landscape.
        if(orientation == DmmSdkSetting.GUEST_ORIENTATION_PORTRAIT) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
    }


	/**
	 * Same lookup as in DmmBaseActivity, returning 0 when the name matches no resource.
	 */
	protected int getIdentifier(String defType, String idName) {
		return this.getResources().getIdentifier(idName, defType, this.getPackageName());
	}

}
