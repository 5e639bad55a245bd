/*
 * Writes a file on a background thread, taking the file name as the first execute argument and the
 * content as the second, then reports success or failure to the callback on the UI thread. If
 * either argument is empty, it fails without writing. The setting screen passes "UserData" and the
 * value returned by DataUtil.getHash.
 */
package com.galratix.app.passcode;

import android.content.Context;
import android.os.AsyncTask;

import com.galratix.app.common.DmmCommonUtil;
import com.galratix.app.common.FileUtil;

/**
 * パスコード保存タスク
 *
 */
public class SavePasscodeTask extends AsyncTask<String, Void, Boolean> {

    private Context context;
    private SavePasscodeCallBack callback;

    public SavePasscodeTask(Context context, SavePasscodeCallBack callback) {
        this.context = context;
        this.callback = callback;
    }

    @Override
    protected Boolean doInBackground(String... params) {

        if(DmmCommonUtil.isEmpty(params[0]) || DmmCommonUtil.isEmpty(params[1])) {
            return false;
        }

        return FileUtil.createFileToPhone(this.context, params[0], params[1]);

    }

    @Override
    protected void onPostExecute(Boolean ret) {

        if(ret) {
            this.callback.passcodeSaveCompletion();
        } else {
            this.callback.passcodeSaveFailed();
        }

    }

}
