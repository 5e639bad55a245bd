/*
 * Receives the stored passcode text after a load, or a failure notice.
 */
package com.galratix.app.passcode;

/**
 * パスコード読み込みタスクのコールバック
 *
 */
public interface LoadPasscodeCallBack {

    public void passcodeFileLoadCompletion(String value);

    public void passcodeFileLoadFailed();

}
