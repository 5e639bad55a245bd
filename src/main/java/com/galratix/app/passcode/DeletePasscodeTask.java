/*
 * Deletes the file whose path is the first execute argument on a background thread, then reports
 * success or failure to the callback on the UI thread. An empty path fails without touching the
 * file system.
 */
package com.galratix.app.passcode;

import android.os.AsyncTask;

import com.galratix.app.common.DmmCommonUtil;
import com.galratix.app.common.FileUtil;

/**
 * パスコード削除タスク
 *
 */
public class DeletePasscodeTask extends AsyncTask<String, Void, Boolean> {

    private DeletePasscodeCallBack callback;

    public DeletePasscodeTask(DeletePasscodeCallBack callback) {
        this.callback = callback;
    }

    @Override
    protected Boolean doInBackground(String... params) {

        if(DmmCommonUtil.isEmpty(params[0])) {
            return false;
        }

        return FileUtil.removeFile(params[0]);

    }

    @Override
    protected void onPostExecute(Boolean ret) {

        if(ret) {
            this.callback.passcodeDeleteCompletion();
        } else {
            this.callback.passcodeDeleteFailed();
        }

    }

}
