/*
 * Receives the result of a passcode file deletion, one method for success and one for failure.
 */
package com.galratix.app.passcode;

/**
 * パスコード削除タスクのコールバック
 *
 */
public interface DeletePasscodeCallBack {

    public void passcodeDeleteCompletion();

    public void passcodeDeleteFailed();

}
