/*
 * Runs the login flow that starts when this activity is created. A background job first
 * initializes endpoints, and its callback then picks one path: a maintenance dialog, a sandbox or
 * guest-sandbox login activity, or a store-app version check that leads to guest-auth checking or
 * to authentication. The helper activities report back through onActivityResult, and successful
 * authentication arrives through the DmmActivity callbacks. Either route stores the unique and
 * secure ids in DmmSdkCore settings and runs checkUser, which can open the profile page,
 * re-authenticate, or call complete(); complete() starts the player proxy activity and finishes.
 * Job callbacks run on worker threads, so dialogs are posted through handler or runOnUiThread.
 * Launches in guest_release mode are steered by the "guest_pref" flags IsFirstStartKey and
 * IsMemberLoginKey.
 */
package com.galratix.asdk.api.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.widget.Toast;

import com.galratix.asdk.api.DmmApi;
import com.galratix.asdk.api.DmmRequestEventListener;
import com.galratix.asdk.api.DmmSdk;
import com.galratix.asdk.api.TaskEvent;
import com.galratix.asdk.api.dmp.AiadSdkWrapper;
import com.galratix.asdk.core.DmmSdkCore;
import com.galratix.asdk.core.api.DmmAndroidApiGetVersionRequest;
import com.galratix.asdk.core.api.DmmAndroidApiGetVersionResponse;
import com.galratix.asdk.core.api.DmmApiUserCheckResponse;
import com.galratix.asdk.core.sandbox.DmmSandboxAuthenticationActivity;
import com.galratix.asdk.core.sandbox.entity.GuestSandboxUserInfo;
import com.galratix.asdk.core.sandbox.entity.SandboxUserInfo;
import com.galratix.asdk.core.store.DmmApiError;
import com.galratix.asdk.core.util.AppStoreUtil;
import com.galratix.asdk.core.util.Util;

import java.io.IOException;
import java.util.Map;

import jp.co.dmm.lib.game.auth.DmmActivity;

/**
 * DMMログインアクティビティクラス.
 */
public final class DmmMainActivity extends DmmActivity {

    /**
     * Created in onCreate on the main thread before any job starts, so showErrorDialog,
     * showMenteDialog and the update dialog can post to the UI thread from worker-thread
     * callbacks; posting before this assignment would throw a NullPointerException.
     */
    private Handler handler;

    //プロファイル作成 RequestCode
    private static final int REQUEST_CODE_PROFILE = 61441;
    //サンドボックスユーザ認証 RequestCode
    private static final int REQUEST_CODE_SANDBOX = 61442;
    /**
     * Used whenever DmmGuestLoginActivity is started from guest-auth or guest-play results; the
     * guest_sandbox path in onCreate starts the same activity with REQUEST_CODE_SANDBOX instead.
     */
    private static final int REQUEST_CODE_GUEST = 61443;
    /**
     * Only guestComplete sets this to true, just before complete() passes it to the DAU timer; the
     * activity finishes afterwards, so it is never reset.
     */
    private boolean isGuestPlay = false;

    /**
     * 初期化処理.
     * @param savedInstanceState saveinstancestate
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The window feature must be requested before any content is set, so this runs before
        // super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Bound to the main looper because onCreate runs on the main thread.
        handler = new Handler();
        super.onCreate(savedInstanceState);
        // The layout is looked up by name at runtime; getIdentifier yields 0 if "activity_logo" is
        // absent from this package.
        setContentView(getIdentifier("layout", "activity_logo"));

        // Only shows an informational toast in the two sandbox modes; it does not change the flow.
        checkDevelopmentMode();


        // エンドポイントの初期化
        InitializeEndpointsJob job = new InitializeEndpointsJob();
        // The callback runs on the job's worker thread, so each branch either starts an activity
        // or posts its dialog through handler.
        job.start(null, new JobCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean status) {
                // Maintenance is checked first, so the maintenance dialog wins over every
                // development mode, including both sandbox modes.
                if(DmmSdkCore.getSettings().isMente()){
                    showMenteDialog();
                }else if("sandbox".equals(DmmSdk.getSettings().getDevelopmentMode())) {
                    Intent intent = new Intent(DmmMainActivity.this, DmmSandboxAuthenticationActivity.class);
                    // The sandbox activity gets guest mode false; its result returns under
                    // REQUEST_CODE_SANDBOX, where the returned extrakeyGuestMode extra decides
                    // which stored sandbox ids are used.
                    intent.setAction("android.intent.action.SEND");
                    intent.putExtra("loginActivityRefererUserOnResult", true);
                    intent.putExtra("extrakeyGuestMode", false);
                    startActivityForResult(intent, REQUEST_CODE_SANDBOX);
                }else if("guest_sandbox".equals(DmmSdk.getSettings().getDevelopmentMode())){
                    // guest_sandbox reuses REQUEST_CODE_SANDBOX, so its result is handled by the
                    // same branch as the plain sandbox login.
                    Intent intent = new Intent(DmmMainActivity.this, DmmGuestLoginActivity.class);
                    startActivityForResult(intent, REQUEST_CODE_SANDBOX);
                }else{
                    //バージョンチェック
                    checkStoreAppVersion();
                }
            }

            @Override
            public void onError(Exception ex) {
                // Reports the failure as error event 260; the dialog's OK button then finishes the
                // activity.
                dispatchTaskEvent(ex);
                showErrorDialog(getIdentifier("string", "dialog_error_title"),
                        getIdentifier("string", "dialog_io_error_message"));
            }
        });

        // 初期化イベント
        TaskEvent te = new TaskEvent(getClassType(), 257);
        // Dispatched right after the endpoint job has been started, so listeners may get this
        // event before or after that job's callback has run.
        te.getParameters().put("__ACTIVITY", this);
        DmmSdk.dispatchTaskEvent(te);

        //aiadsdkの使用
        if (Util.isFirstBoot(getApplicationContext())) {
            // Util.isFirstBoot picks between the first-boot call and the regular boot call, so
            // each launch makes exactly one of the two.
            AiadSdkWrapper.firstBoot();
        } else {
            AiadSdkWrapper.boot();
        }
    }

    /**
     * 破棄処理.
     */
    @Override
    public void onDestroy() {
        // 終了イベント
        TaskEvent te = new TaskEvent(getClassType(), 261);
        // The event carries this activity and is dispatched before super.onDestroy, while the
        // activity is still intact.
        te.getParameters().put("__ACTIVITY", this);
        DmmSdk.dispatchTaskEvent(te);
        super.onDestroy();
    }

    /**
     * アクティビティから戻ってきた際の処理.
     * @param requestCode リクエストコード
     * @param resultCode リザルトコード
     * @param data 渡されるインテント
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any new request code must differ from the store app's and from 61441–61443.
        switch (requestCode) {
            case REQUEST_CODE_PROFILE:
                // A successful profile page reruns checkUser, so a newly created profile now
                // reaches RESULT_COMPLETE and complete(); an error or cancel dispatches event 259
                // and finishes.
                if (resultCode == RESULT_OK) {
                    checkUser();
                } else {
                    // プロファイル画面でエラーが発生、または処理がキャンセルされた
                    TaskEvent ev = new TaskEvent(getClassType(), 259);
                    ev.getParameters().put("__ACTIVITY", this);
                    DmmSdk.dispatchTaskEvent(ev);
                    // 終了
                    finish();
                }
                break;
            case REQUEST_CODE_SANDBOX:
                if (resultCode == RESULT_OK) {
                    //ゲストプレイかユーザ認証かの判定
                    boolean isGuest = false;
                    // With no result intent the login is treated as a non-guest sandbox login.
                    if(null != data){
                        isGuest = data.getBooleanExtra("extrakeyGuestMode", false);
                    }
                    if(isGuest){
                        GuestSandboxUserInfo gsbui = new GuestSandboxUserInfo(this);
                        // The ids go into settings before checkUser runs, because CheckUserJob
                        // reads getUniqueId when it starts.
                        DmmSdkCore.getSettings().setUniqueId(gsbui.getUniqueId());
                        DmmSdkCore.getSettings().setSecureId(gsbui.getSecureId());
                    }else{
                        SandboxUserInfo sbui = new SandboxUserInfo(this);
                        DmmSdkCore.getSettings().setUniqueId(sbui.getUniqueId());
                        DmmSdkCore.getSettings().setSecureId(sbui.getSecureId());
                    }
                    DmmApi.clearRequestApi();
                    checkUser();
                } else {
                    // Only the exact string "CANCELD_LOGIN" counts as a cancel and finishes
                    // quietly; any other message, including null, is dispatched as an error and
                    // shown as an auth error dialog.
                    String errorDetailMsg = null;
                    if(null != data){
                        errorDetailMsg = data.getStringExtra("loginErrorMessageFromPortalApp");
                    }
                    if(null != errorDetailMsg && "CANCELD_LOGIN".equals(errorDetailMsg)){
                        // 処理がキャンセルされた
                        // 終了
                        finish();
                    }else{
                        // ポータルアプリでエラーが発生した
                        dispatchTaskEvent(new Exception(errorDetailMsg));
                        showErrorDialog(getIdentifier("string", "dialog_error_title"),
                                getIdentifier("string", "dialog_auth_error_message"));
                    }
                }
                break;
            case REQUEST_CODE_GUEST:
                //ゲストプレイのforRelease
                if(resultCode == RESULT_CANCELED) {
                    // A missing extra defaults to -1, so only a positive error code is routed to
                    // onGuestFailed with a DmmApiError; 0 or absent shows the generic auth error
                    // dialog.
                    if (data != null && data.getIntExtra("extrakeyErrorCode", -1) > 0) {
                        // DMM認証: ステータス [ステータス] エラーメッセージ
                        onGuestFailed(new DmmApiError(data.getIntExtra("extrakeyErrorCode", -1)));
                    } else {
                        // ゲスト認証エラー
                        showErrorDialog(getIdentifier("string", "dialog_error_title"),
                                getIdentifier("string", "dialog_auth_error_message"));
                    }
                }else{
                    // The member start type goes to authentication whatever the result code is.
                    // Any other start type uses result codes 769 and 770, and every other code
                    // leaves the activity open with nothing shown.
                    int starttype = data.getIntExtra("extraStartType", DmmGuestLoginActivity.START_TYPE_MEMBER);
                    int resultcode = data.getIntExtra("extrakeyResultCode", -1);
                    if(starttype == DmmGuestLoginActivity.START_TYPE_MEMBER) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                authToDmm();
                            }
                        });
                    }else if(resultcode == 769){
                        // This branch completes as a guest without storing any guest ids here,
                        // unlike the REQUEST_CODE_GUEST_PLAY branch, which calls
                        // guestInitializeUser first.
                        guestComplete();
                    }else if(resultcode == 770){
                        showUpgradeConfirmDialog();
                    }
                }
                break;
            case AppStoreUtil.REQUEST_CODE_CHECK_GUEST_AUTH:
                // A store app that closes without an answer (for example on back) shows the auth
                // error. Otherwise the result code is read without checking resultCode, and 785 is
                // reported as an access-token check error.
                if (data == null) {
                    showErrorDialog(getIdentifier("string", "dialog_error_title"),
                            getIdentifier("string", "dialog_auth_error_message"));
                    break;
                }
                int resultcode = data.getIntExtra("extrakeyResultCode", -1);
                if(resultcode == 785) {
                    dispatchTaskEvent(new Exception("AccessToken確認処理エラー"));
                    showErrorDialog(getIdentifier("string", "dialog_error_title"),
                            getIdentifier("string", "dialog_io_error_message"));
                }else{
                    // A missing extra reads as false; true means the access token was accepted and
                    // member authentication starts on the UI thread.
                    boolean check_accessToken_result = data.getBooleanExtra("extrakeyGuestAuth",false);
                    if(check_accessToken_result){
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                authToDmm();
                            }
                        });
                    }else{
                        // Both flags are read with defaults, so on a fresh install IsFirstStartKey
                        // is true and IsMemberLoginKey is false, which sends the user to the guest
                        // login screen.
                        SharedPreferences pref = getApplicationContext().getSharedPreferences("guest_pref", MODE_PRIVATE);
                        //IsFirstStartKey:Null or true --> 初回起動
                        boolean isFirstStart = pref.getBoolean("IsFirstStartKey", true);
                        //IsMemberLoginKey:Null or false --> 会員ログインではない
                        boolean isMemberLogin = pref.getBoolean("IsMemberLoginKey", false);
                        //初回起動、または会員ログインの場合
                        if(isFirstStart || isMemberLogin){
                            Intent intent = new Intent(this, DmmGuestLoginActivity.class);
                            // The member-login flag is cleared after the guest login screen is
                            // launched, so the next guest auth result takes this branch only on a first
                            // start or a new member login.
                            startActivityForResult(intent, REQUEST_CODE_GUEST);
                            //会員ログインフラグを無効にする
                            getSharedPreferences("guest_pref", Context.MODE_PRIVATE).edit().putBoolean(
                                    "IsMemberLoginKey", false).apply();
                            DmmApi.clearRequestApi();
                        }else{
                            // On a later start without a new member login, guest play is requested
                            // from the store app instead of showing the guest login screen.
                            AppStoreUtil.callGuestPlay(this,false);
                        }
                    }
                }
                break;
            case AppStoreUtil.REQUEST_CODE_GUEST_PLAY:
                if(resultCode == RESULT_CANCELED) {
                    if (data != null && data.getIntExtra("extrakeyErrorCode", -1) > 0) {
                        // DMM認証: ステータス [ステータス] エラーメッセージ
                        onGuestFailed(new DmmApiError(data.getIntExtra("extrakeyErrorCode", -1)));
                    } else {
                        // ゲスト認証エラー
                        showErrorDialog(getIdentifier("string", "dialog_error_title"),
                                getIdentifier("string", "dialog_auth_error_message"));
                    }
                }else{
                    int result_code = data.getIntExtra("extrakeyResultCode", -1);
                    // For 769 the guest ids and tokens from the extras are stored through
                    // guestInitializeUser before the sync and guestComplete, so settings hold them
                    // before the player starts. For 770 the upgrade dialog appears, 789 reopens
                    // the guest login screen, and any other code does nothing.
                    if(result_code == 769){
                        String unique_id = data.getStringExtra("extrakeyGuestId");
                        String oauth_token =  data.getStringExtra("extrakeyGuestOauthToken");
                        String oauth_token_secret =  data.getStringExtra("extrakeyGuestOauthTokenSecret");
                        String st =  data.getStringExtra("extrakeyGuestSt");
                        //ゲストユーザ情報の初期化
                        DmmSdkCore.guestInitializeUser(unique_id,oauth_token,oauth_token_secret,st);
                        AiadSdkWrapper.syncWithOlgId(unique_id);
                        guestComplete();
                    }else if(result_code == 770){
                        showUpgradeConfirmDialog();
                    }else if(result_code == 789) {
                        Intent intent = new Intent(DmmMainActivity.this, DmmGuestLoginActivity.class);
                        startActivityForResult(intent, REQUEST_CODE_GUEST);
                        DmmApi.clearRequestApi();
                    }
                }
                break;
            default:
                // Request codes not matched above go to DmmActivity, which handles its own result
                // codes.
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    /**
     * DMM認証結果 : 成功.
     * @param uniqueId ID
     * @param secureId セキュリティID
     */
    @Override
    public void onDmmAuthSuccess(String uniqueId, String secureId) {
        // Manual and automatic login success share onAuthSuccess, so both store the ids and run
        // the user check the same way.
        onAuthSuccess(uniqueId, secureId);
    }

    /**
     * DMM認証結果 : 失敗.
     * @param message メッセージ
     */
    @Override
    public void onDmmAuthFailed(String message) {
        // Manual and automatic login failures share onAuthFailed, which reports the DmmActivity
        // auth status with the message.
        onAuthFailed(message);
    }

    /**
     * DMM認証結果(自動ログイン) : 失敗.
     * @param message メッセージ
     */
    @Override
    public void onDmmAutoAuthFailed(String message) {
        onAuthFailed(message);
    }

    /**
     * DMM認証結果(自動ログイン) : 成功.
     * @param uniqueId ID
     * @param secureId セキュリティID
     */
    @Override
    public void onDmmAutoAuthSuccess(String uniqueId, String secureId) {
        onAuthSuccess(uniqueId, secureId);
    }

    /**
     * タスクイベントディスパッチ.
     * @param eventId イベントID
     */
    protected void dispatchTaskEvent(final int eventId) {
        // Every overload funnels into the private three-argument version; the exception-only forms
        // below always use event id 260.
        dispatchTaskEvent(eventId, null, null);
    }

    /**
     * タスクイベントディスパッチ.
     * @param eventId イベントID
     * @param params 個別に設定するパラメータ
     */
    protected void dispatchTaskEvent(final int eventId, final Map<String, Object> params) {
        dispatchTaskEvent(eventId, params, null);
    }

    /**
     * タスクイベントディスパッチ(エラー): 一般的なエラーが発生した場合に用いるエラーイベント.
     * @param ex 例外
     */
    protected void dispatchTaskEvent(final Exception ex) {
        dispatchTaskEvent(260, null, ex);
    }

    /**
     * タスクイベントディスパッチ(エラー): 一般的なエラーが発生した場合に用いるエラーイベント.
     * @param params 個別に設定するパラメータ
     * @param ex 例外
     */
    protected void dispatchTaskEvent(final Map<String, Object> params, final Exception ex) {
        dispatchTaskEvent(260, params, ex);
    }

    /**
     * タスクイベントディスパッチ.
     * @param eventId イベントID
     * @param params 個別に設定するパラメータ
     * @param ex 例外
     */
    private void dispatchTaskEvent(final int eventId, final Map<String, Object> params, final Exception ex) {
        // Every event is tagged with class type 272 and carries this activity under "__ACTIVITY".
        TaskEvent te = new TaskEvent(getClassType(), eventId);
        te.getParameters().put("__ACTIVITY", this);
        if (ex != null) {
            te.getParameters().put("__EXCEPTION", ex);
        }
        if (params != null) {
            // putAll runs after the built-in keys are set, so a caller map holding "__ACTIVITY" or
            // "__EXCEPTION" replaces those values.
            te.getParameters().putAll(params);
        }
        DmmSdk.dispatchTaskEvent(te);
    }

    /**
     * 呼び出し元クラスタイプを取得.
     * @return クラスタイプ
     */
    private int getClassType() {
        // A fixed value, so every TaskEvent built in this class carries the same class type.
        return 272;
    }

    /**
     * 指定された名前・タイプからリソースIDを取得.
     * @param type タイプ(layout/drawable/string)
     * @param name 名前
     * @return リソースid
     */
    protected int getIdentifier(String type, String name) {
        // The argument order differs from Resources.getIdentifier(name, defType, package), so
        // callers pass the type first, as in getIdentifier("string", "dialog_error_title"); the
        // result is 0 when no such resource exists.
        return getResources().getIdentifier(name, type, getPackageName());
    }

    /**
     * 開発モード確認.
     */
    private void checkDevelopmentMode(){
        if("sandbox".equals(DmmSdk.getSettings().getDevelopmentMode())) {
            Toast.makeText(getApplicationContext(),"サンドボックスモードです.",Toast.LENGTH_LONG).show();
        }else if("guest_sandbox".equals(DmmSdk.getSettings().getDevelopmentMode())){
            Toast.makeText(getApplicationContext(),"ゲスト対応サンドボックスモードです.",Toast.LENGTH_LONG).show();
        }
    }

    /**
     * ストアアプリがインストール済みかチェック.
     * ストアアプリをすでにインストールしている場合は、ストアアプリのバージョンチェック.
     * ストアアプリが最新である場合は認証へ進み、古い場合はアップデートを促す.
     */
    private void checkStoreAppVersion() {
        // The job runs on the calling thread up to the asynchronous version request, so a missing
        // store app reaches onError before start returns.
        StoreAppUpdateCheckJob job = new StoreAppUpdateCheckJob();
        job.start(null, new JobCallback<Boolean>() {
            @Override
            public void onSuccess(final Boolean isMostNew) {
                // The job only calls onSuccess with true; an outdated store app shows its own
                // update dialog and never calls back, so this check always passes when reached.
                if (isMostNew) {
                    //guest_releaseモードの場合はゲストか確認する.
                    if("guest_release".equals(DmmSdk.getSettings().getDevelopmentMode())){
                        //結果は onActivityResult で受け取る
                        AppStoreUtil.callCheckGuestAuth(DmmMainActivity.this);
                    }
                    //guest_releaseモードでない場合はここに流れる
                    else {
                        // ストアアプリをインストールしており、最新である。
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                authToDmm();
                            }
                        });
                    }
                }
            }

            @Override
            public void onError(Exception ex) {
                // NameNotFoundException means the store app is not installed. The error is still
                // dispatched, then a download page opens in a viewer and this activity finishes.
                if (ex instanceof PackageManager.NameNotFoundException) {
                    // ストアアプリをインストールしていない場合はストアアプリをインストールさせる
                    dispatchTaskEvent(ex);
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    // The adult setting chooses which of the two download pages is opened.
                    if (DmmSdkCore.getSettings().isAdult()) {
                        intent.setData(Uri.parse("http://www.dmm.co.jp/app/-/appstore/download/"));
                    } else {
                        intent.setData(Uri.parse("http://www.galratix.com/app/-/appstore/download/"));
                    }
                    startActivity(intent);
                    finish();
                } else {
                    dispatchTaskEvent(ex);
                    showErrorDialog(getIdentifier("string", "dialog_error_title"),
                            getIdentifier("string", "dialog_io_error_message"));
                }
            }
        });
    }

    /**
     * ユーザ情報を確認し、プロファイルの作成をユーザに促す処理を行う、ユーザプロファイル詳細を取得.
     */
    private void checkUser() {
        // ユーザのチェック
        CheckUserJob job = new CheckUserJob();
        job.start(null, new JobCallback<Integer>() {
            @Override
            public void onSuccess(final Integer status) {
                // The three statuses map to profile found, profile missing and invalid id; any
                // other failure arrives through onError instead.
                if (status == CheckUserJob.RESULT_COMPLETE) {
                    // プロファイルが存在した

                    // プロファイル画面処理完了のイベント
                    TaskEvent te = new TaskEvent(getClassType(), 258);
                    te.getParameters().put("__ACTIVITY", DmmMainActivity.this);
                    DmmSdk.dispatchTaskEvent(te);

                    // Called directly on the job's worker thread, unlike the other two branches,
                    // which move to the UI thread first.
                    complete();
                } else if (status == CheckUserJob.RESULT_PROFILE_NOT_FOUND) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            // プロファイルが存在しなかった場合は作成を促す
                            Intent intent = new Intent(DmmMainActivity.this, DmmWebViewActivity.class);
                            intent.putExtra("PAGE", DmmWebViewActivity.PAGE_PROFILE); // 最初はプロファイル作成ページ
                            startActivityForResult(intent, REQUEST_CODE_PROFILE);
                        }
                    });
                } else if (status == CheckUserJob.RESULT_ERROR_EXPLOIT_ID) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            //IDエラーの処理 再認証させる
                            isAutoLogin(null);
                        }
                    });
                }
            }

            @Override
            public void onError(Exception ex) {
                // ユーザ情報取得エラー
                dispatchTaskEvent(new RuntimeException("ユーザー情報取得: " + ex.getMessage(), ex));
                showErrorDialog(getIdentifier("string", "dialog_error_title"),
                        getIdentifier("string", "dialog_io_error_message"));
            }
        });
    }

    /**
     * Sets isGuestPlay before calling complete(), so the DAU timer is started with the guest flag.
     */
    private void guestComplete(){
        // プロファイル画面処理完了のイベント
        TaskEvent te = new TaskEvent(getClassType(), 258);
        te.getParameters().put("__ACTIVITY", this);
        DmmSdk.dispatchTaskEvent(te);
        isGuestPlay = true;
        complete();
    }

    /**
     * プラットフォーム: ホーム画面へ遷移.
     */
    private void complete() {
        //DAU計測
        if("release".equals(DmmSdk.getSettings().getDevelopmentMode())
                || "guest_release".equals(DmmSdk.getSettings().getDevelopmentMode())) {
            // The DAU timer is started only in the release and guest_release modes; both sandbox
            // modes skip it.
            DmmSdk.startDauTimer(this,isGuestPlay);
        }

        String playerClassName = "com.galratix.asdk.unity.UnityPlayerProxyActivity";

        Class<?> playerClass = null;
        try {
            // The player activity is loaded by name through reflection; if the class is not in the
            // app, the AssertionError stops the app instead of continuing without a player.
            playerClass = Class.forName(playerClassName);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }

        Intent intent = new Intent(this, playerClass);
        startActivity(intent);

        //初回起動の場合、フラグを無効に設定
        if("guest_release".equals(DmmSdk.getSettings().getDevelopmentMode())) {
            // The first-start flag is cleared only in guest_release and only after the player has
            // been started, so the guest-auth branch of onActivityResult sees false on later
            // launches.
            SharedPreferences pref = getApplicationContext().getSharedPreferences("guest_pref", MODE_PRIVATE);
            if(pref.getBoolean("IsFirstStartKey",true)){
                pref.edit().putBoolean("IsFirstStartKey",false).apply();
            }
        }
        //完了イベント
        dispatchTaskEvent(258);
        // The activity finishes after starting the player, so back navigation from the player does
        // not return to this screen.
        finish();
    }


    /**
     * ログイン成功時の処理.
     * 1. ユーザチェック
     * @param uniqueId ID
     * @param secureId セキュリティID
     */
    private void onAuthSuccess(String uniqueId, String secureId) {

        // In guest_release a member login sets IsMemberLoginKey, so the next guest-auth result
        // opens the guest login screen once before that flag is cleared again.
        if("guest_release".equals(DmmSdk.getSettings().getDevelopmentMode())) {
            SharedPreferences pref = getApplicationContext().getSharedPreferences("guest_pref", MODE_PRIVATE);
            if(!pref.getBoolean("IsMemberLoginKey",false)){
                pref.edit().putBoolean("IsMemberLoginKey",true).apply();
            }
        }

        // The result is set before the user check, so a caller of this activity sees RESULT_OK
        // even if the check later fails.
        setResult(Activity.RESULT_OK);

        // ユーザ情報の設定
        DmmSdkCore.getSettings().setUniqueId(uniqueId);
        // Both ids must be stored before checkUser, because CheckUserJob reads the unique id from
        // settings when it starts.
        DmmSdkCore.getSettings().setSecureId(secureId);

        // ユーザチェック
        checkUser();
    }

    /**
     * ログイン失敗時の処理.
     * @param errorMessage エラーメッセージ
     */
    private void onAuthFailed(String errorMessage) {
        // getAuthStatus comes from DmmActivity and is embedded in the reported message as
        // "[status]".
        dispatchTaskEvent(new Exception("DMM認証: ステータス [" + getAuthStatus() + "] " + errorMessage));
        showErrorDialog(getIdentifier("string", "dialog_error_title"),
                getIdentifier("string", "dialog_auth_error_message"));
    }

    private void onGuestFailed(DmmApiError dmmApiError) {
        // The DmmApiError built from the result code supplies both the code and the message in the
        // reported exception.
        dispatchTaskEvent(new Exception("DMM認証: ステータス [" + dmmApiError.getErrorCode() + "] " + dmmApiError.getErrorMessage()));
        showErrorDialog(getIdentifier("string", "dialog_error_title"),
                getIdentifier("string", "dialog_auth_error_message"));
    }

    /**
     * エラーダイアログの表示.
     * @param titleId タイトルID
     * @param messageId メッセージID
     */
    private void showErrorDialog(final int titleId, final int messageId) {
        // Posted through handler because callers include job callbacks on worker threads.
        handler.post(new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(DmmMainActivity.this);
                alertDialog.setTitle(titleId);
                alertDialog.setMessage(messageId);
                // With cancel disabled, the OK button is the only way out, and it always finishes
                // the activity.
                alertDialog.setCancelable(false); // タップで制御しない
                alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // ログイン処理を中断、アプリケーションの終了
                        finish();
                    }
                });
                alertDialog.show();
            }
        });
    }

    private void showMenteDialog() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(DmmMainActivity.this);
                alertDialog.setTitle(getIdentifier("string", "dialog_mente_title"));
                String msg = DmmSdkCore.getMaintenanceConfig().getMessage();
                // A non-empty maintenance message from DmmSdkCore is preferred; a null or empty
                // one falls back to the bundled dialog_mente_message string.
                if(null != msg && 0 < msg.length()) {
                    alertDialog.setMessage(msg);
                }else{
                    alertDialog.setMessage(getIdentifier("string",
                            "dialog_mente_message"));
                }
                alertDialog.setCancelable(false); // タップで制御しない
                alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // ログイン処理を中断、アプリケーションの終了
                        finish();
                    }
                });
                alertDialog.show();
            }
        });
    }

    /**
     * ゲストプレイのデータ引継ぎ確認ダイアログの表示.
     */
    private void showUpgradeConfirmDialog() {
        // Built without handler because it is only called from onActivityResult, which runs on the
        // UI thread.
        AlertDialog.Builder ab = new AlertDialog.Builder(this);
        ab.setCancelable(false); // タップで制御しない
        ab.setTitle(getString(getIdentifier("string", "guest_upgrade_confirm_title")));
        ab.setMessage(getString(getIdentifier("string", "guest_upgrade_confirm_msg")));
        // There is only a positive button and cancel is disabled, so the dialog can only lead to
        // member authentication.
        ab.setPositiveButton(getString(getIdentifier("string", "guest_upgrade_confirm_btn")), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The click listener already runs on the UI thread, so runOnUiThread runs
                // authToDmm right away.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        authToDmm();
                    }
                });
            }
        });
        AlertDialog alert = ab.create();
        alert.show();
    }

    /**
     * エンドポイントの初期化処理.
     */
    private class InitializeEndpointsJob implements Job<Object, Boolean> {
        public void start(Object request, final JobCallback<Boolean> callback) {
            // Log here is called with a single message argument.
            Log.d("InitializeEndpointsJob");
            new Thread() {
                public void run() {
                    try {
                        // Runs on a new thread because initializeEndpoints can throw IOException,
                        // which suggests network access; any exception is routed to onError.
                        DmmSdkCore.initializeEndpoints();
                        if (callback != null) {
                            // The false value is ignored by the onCreate callback, which only
                            // branches on settings.
                            callback.onSuccess(false);
                        }
                    } catch (IOException ex) {
                        // The IOException clause comes first, so only other exceptions print a
                        // stack trace before onError.
                        callback.onError(ex);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        if (callback != null) {
                            callback.onError(ex);
                        }
                    }
                }
            }.start();
        }
    }

    /**
     * ストアアプリのバージョンをチェックし、ストアアプリのアップデートが必要かをチェック.
     * ストアアプリをインストールしていない場合は、NameNotFoundException エラーが発生.
     * Error Listnerにこのエラーが返ってくる
     */
    private class StoreAppUpdateCheckJob implements Job<Object, Boolean> {
        public void start(Object param, final JobCallback<Boolean> callback) {
            Log.d("ストアアプリバージョンチェック");
            try {
                // ストアアプリをインストールしている場合はバージョンチェック
                final PackageInfo info = AppStoreUtil.getStoreAppPackageInfo(DmmMainActivity.this);
                // ストアにリクエスト
                DmmAndroidApiGetVersionRequest request = AppStoreUtil.requestStoreAppVersion(DmmApi.getBatchApi());
                request.executeAsync(new DmmRequestEventListener<DmmAndroidApiGetVersionResponse>() {
                    @Override
                    public void onSuccess(DmmAndroidApiGetVersionResponse dmmAndroidApiGetVersionResponse) {
                        if (dmmAndroidApiGetVersionResponse.isApiSuccess()) {
                            // ストアアプリ保持のバージョンとリモートのバージョンを照らし合わせて判定
                            Log.d("Local Version:" + info.versionCode);
                            Log.d("Remote Version:" + dmmAndroidApiGetVersionResponse.getVersion());
                            // For example, a local versionCode of 10 and a remote version of 12
                            // shows the update dialog, while 12 against 12 proceeds to
                            // authentication.
                            if (info.versionCode < dmmAndroidApiGetVersionResponse.getVersion()) {
                                // アプリケーションのアップデート
                                StoreAppUpdateCheckJob.this.showStoreAppUpdateMessage(dmmAndroidApiGetVersionResponse.getMessage(),
                                        dmmAndroidApiGetVersionResponse.getRedirectUrl());
                            } else {
                                // 最新バージョンのため、認証へ
                                if (callback != null) {
                                    callback.onSuccess(true);
                                }
                            }
                        } else {
                            // APIエラー
                            Log.d("API ERROR:" + dmmAndroidApiGetVersionResponse.getErrorCode());
                            // An API error is reported and shown here directly rather than through
                            // the callback, and only when a callback was given.
                            if (callback != null) {
                                dispatchTaskEvent(new Exception("ゲームストアバージョンチェック: ステータス ["
                                        + dmmAndroidApiGetVersionResponse.getErrorCode() + "] "
                                        + dmmAndroidApiGetVersionResponse.getErrorMessage()));
                                showErrorDialog(getIdentifier("string", "dialog_error_title"),
                                        getIdentifier("string", "dialog_io_error_message"));
                            }
                        }
                    }

                    @Override
                    public void onError(DmmAndroidApiGetVersionResponse dmmAndroidApiGetVersionResponse) {
                        if (callback != null) {
                            // A failed version request is treated as up to date, so login
                            // continues with the installed store app.
                            callback.onSuccess(true);
                        }
                    }

                    @Override
                    public boolean onException(Exception e) {
                        // Delegates to the listener's default handling without adding anything.
                        return super.onException(e);
                    }
                }, getApplicationContext());
            } catch (PackageManager.NameNotFoundException e) {
                if (callback != null) {
                    callback.onError(e);
                }
            }
        }

        /**
         * アップデートアラートを表示します。
         * @param message メッセージ
         * @param redirectUrl リダイレクトURL
         */
        private void showStoreAppUpdateMessage(final String message, final String redirectUrl) {
            // アプリケーションのアップデートのアラート表示
            handler.post(new Runnable() {
                // Posted through handler because this runs from the asynchronous request's
                // callback.
                public void run() {
                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(DmmMainActivity.this);
                    alertDialog.setTitle("アップデート情報");
                    alertDialog.setMessage(message);
                    alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            // The redirect URL comes from the version response and is opened
                            // before this activity finishes.
                            intent.setData(Uri.parse(redirectUrl));
                            startActivity(intent);
                            dialog.dismiss();
                            finish();
                        }
                    });
                    // Since setCancelable(false) disables back and outside taps, this listener
                    // only runs if the dialog is cancelled in code.
                    alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            finish();
                        }
                    });
                    alertDialog.setCancelable(false);
                    alertDialog.show();
                }
            });
        }
    }

    /**
     * ユーザ情報を確認し、プロファイルの作成をユーザに促す処理を行う.
     */
    private class CheckUserJob implements Job<Object, Integer> {
        /**
         * Status codes passed to JobCallback.onSuccess; checkUser branches on each of them.
         */
        public static final int RESULT_COMPLETE = 0;
        public static final int RESULT_PROFILE_NOT_FOUND =1;
        public static final int RESULT_ERROR_EXPLOIT_ID = 2;

        public void start(Object request, final JobCallback<Integer> callback) {

            // The id is read on the calling thread before the worker starts, so the value just
            // stored by onAuthSuccess or the sandbox branch is the one checked.
            final String uniqueId = DmmSdkCore.getSettings().getUniqueId();

            // ユーザプロファイル詳細を取得
            Thread myThread = new Thread() {
                @Override
                public void run() {
                    DmmApiUserCheckResponse res = null;
                    try {
                        // Any exception from initializeUser goes to onError, and the return stops
                        // processing of a null response.
                        res = DmmSdkCore.initializeUser(uniqueId);

                    } catch (Exception ex) {
                        if (callback != null) {
                            callback.onError(ex);
                        }
                        return;
                    }

                    // プロファイルの存在が確認できた場合は、IDを取得してメイン処理を進める。
                    if (res.isSuccess()) {
                        if (callback != null) {
                            // The sync uses the user id held in settings, not the unique id that
                            // was checked.
                            AiadSdkWrapper.syncWithOlgId(DmmSdkCore.getSettings().getUserId());
                            callback.onSuccess(RESULT_COMPLETE);
                        }

                    } else if (res.getErrorNumber() == 2000) {
                        if (callback != null) {
                            // Error number 2000 becomes RESULT_PROFILE_NOT_FOUND, and checkUser
                            // answers it by opening the profile creation page.
                            callback.onSuccess(RESULT_PROFILE_NOT_FOUND);
                        }
                        // 不正なID
                    } else if (res.getErrorNumber() == 300) {
                        if (callback != null) {
                            // Error number 300 becomes RESULT_ERROR_EXPLOIT_ID, and checkUser
                            // answers it by starting authentication again.
                            callback.onSuccess(RESULT_ERROR_EXPLOIT_ID);
                        }
                    } else {
                        if (callback != null) {
                            // Every other error number becomes an IOException, which checkUser
                            // reports and shows as an I/O error dialog.
                            callback.onError(new IOException("ユーザー情報取得: " + res.getErrorMessage()));
                        }
                    }
                }
            };
            myThread.start();
        }
    }

    /**
     * 非同期処理の定義.
     */
    private interface Job<T, TResult> {
        /**
         * Every caller in this class passes null as the request.
         */
        void start(T request, final JobCallback<TResult> callback);
    }

    /**
     * 処理完了時に非同期でコールバックを受け取るための定義.
     */
    private interface JobCallback<T> {
        /**
         * Called on whichever thread finishes the job, often a worker thread, so implementations
         * must move UI work to the main thread.
         */
        void onSuccess(final T status);

        void onError(Exception ex);
    }
}
