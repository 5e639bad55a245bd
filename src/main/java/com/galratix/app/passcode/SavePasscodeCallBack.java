/*
 * Receives the result of writing the passcode file, one method for success and one for failure.
 */
package com.galratix.app.passcode;

/**
 * パスコード保存タスクのコールバック
 *
 */
public interface SavePasscodeCallBack {

    public void passcodeSaveCompletion();

    public void passcodeSaveFailed();

}
