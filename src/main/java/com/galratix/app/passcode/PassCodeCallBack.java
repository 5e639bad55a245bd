/*
 * Lets PassCodeView report a completed four-digit entry or a press of its cancel button.
 */
package com.galratix.app.passcode;

public interface PassCodeCallBack {

    public void onPassCodeInputCompletion(String passcode);

    public void onCancelPassCodeInput();

}
