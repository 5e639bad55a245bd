/*
 * Builds a four-digit passcode keypad from the passcode_view layout and reports entries to a
 * PassCodeCallBack. The ten digit buttons append to the passcode string, delete drops its last
 * digit, and cancel goes straight to the callback. After each change, refleshInputArea masks one
 * indicator image for each entered digit. When the fourth digit arrives the callback receives the
 * full string, and further digits are ignored until the owner calls resetPasscode.
 * setCallBackClass must be called before the fourth digit or a cancel press, because the listeners
 * call the callback directly.
 */
package com.galratix.app.passcode;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galratix.app.common.DmmCommonUtil;
import com.galratix.app.common.R;

public class PassCodeView extends RelativeLayout {

    /**
     * The entry length at which the callback fires; refleshInputArea has indicator images for
     * exactly this many digits.
     */
    private static final int PASSCODE_LENTGH = 4;

    /**
     * Digits entered so far, from 0 to 4 characters, each '0' to '9'.
     */
    private String passcode = "";
    private PassCodeCallBack callback = null;

    private TextView msg;

    public PassCodeView(Context context) {
        this(context, null);
    }

    public PassCodeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PassCodeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        this.setBackgroundColor(this.getResources().getColor(R.color.settingBGColor));
        // Inflates the keypad layout into this view, and the findViewById calls below depend on
        // it.
        this.inflate(context, R.layout.passcode_view, this);

        // Order matters because the loop index becomes the listener index: positions 0 to 8 are
        // digits 1 to 9, position 9 is digit 0, 10 is cancel and 11 is delete.
        int[] btnIds = { R.id.passcodeViewBtn1, R.id.passcodeViewBtn2, R.id.passcodeViewBtn3,
                R.id.passcodeViewBtn4, R.id.passcodeViewBtn5, R.id.passcodeViewBtn6, R.id.passcodeViewBtn7,
                R.id.passcodeViewBtn8, R.id.passcodeViewBtn9, R.id.passcodeViewBtn0, R.id.passcodeViewBtnCancel,
                R.id.passcodeViewBtnDelete };
        int len = btnIds.length;
        for(int i = 0; i < len; i++) {
            Button btn = (Button)this.findViewById(btnIds[i]);
            btn.setOnClickListener(this.generateNumBtnClickListener(i));
        }

        this.msg = (TextView)this.findViewById(R.id.passcodeViewMessage);

    }

    public void setCallBackClass(PassCodeCallBack callback) {
        this.callback = callback;
    }

    /**
     * Returns whether the message was shown; an empty message leaves the previous text and
     * visibility unchanged.
     */
    public boolean setMessage(String message) {

        boolean isDisplay = false;

        if(!DmmCommonUtil.isEmpty(message)) {
            this.msg.setText(message);
            this.msg.setVisibility(View.VISIBLE);
            isDisplay = true;
        }

        return isDisplay;

    }

    public void messageDismiss() {
        this.msg.setText("");
        // INVISIBLE still takes up layout space, unlike GONE.
        this.msg.setVisibility(View.INVISIBLE);
    }

    /**
     * Clears the entry and its indicators; owners call this after a rejected code so that digits
     * are accepted again.
     */
    public void resetPasscode() {
        this.passcode = "";
        this.refleshInputArea();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Uses the sizes offered by the parent's specs directly, whatever their mode, in place of
        // the size measured by super.
        int height = MeasureSpec.getSize(heightMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);

        this.setMeasuredDimension(width, height);

    }

    private View.OnClickListener generateNumBtnClickListener(final int idx) {

        View.OnClickListener listener = null;

        // Indices 0 to 9 are digits; the loop's 12 ids give indices up to 11, so the null fallback
        // never reaches a button.
        if(idx < 10) {
            listener = new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if(PassCodeView.this.passcode.length() < PASSCODE_LENTGH) {
                        // Maps the index to its digit: index 0 gives 1, index 8 gives 9, and index
                        // 9 gives 10, which wraps to 0.
                        int num = idx + 1;
                        if(num >= 10) {
                            num = 0;
                        }
                        PassCodeView.this.passcode += String.valueOf(num);
                        PassCodeView.this.refleshInputArea();

                        // Fires once for each fill, when the fourth digit lands, because later
                        // presses fail the length check above.
                        if(PassCodeView.this.passcode.length() == PASSCODE_LENTGH) {
                            PassCodeView.this.callback.onPassCodeInputCompletion(PassCodeView.this.passcode);
                        }
                    }
                }

            };
        } else if(idx == 10) {
            listener = new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    PassCodeView.this.callback.onCancelPassCodeInput();
                }

            };
        } else if(idx == 11) {
            listener = new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Does nothing on an empty entry; otherwise "473" becomes "47" and the third
                    // indicator is unmasked.
                    if(PassCodeView.this.passcode.length() > 0) {
                        PassCodeView.this.passcode = PassCodeView.this.passcode.substring(0,
                                PassCodeView.this.passcode.length() - 1);
                        PassCodeView.this.refleshInputArea();
                    }
                }

            };
        }

        return listener;

    }

    private void refleshInputArea() {

        ImageView input1 = (ImageView)this.findViewById(R.id.passcodeViewInput1);
        ImageView input2 = (ImageView)this.findViewById(R.id.passcodeViewInput2);
        ImageView input3 = (ImageView)this.findViewById(R.id.passcodeViewInput3);
        ImageView input4 = (ImageView)this.findViewById(R.id.passcodeViewInput4);

        // Each case masks the first N indicators for an entry of N digits; the length stays within
        // 0 to 4 because digit presses stop at four.
        switch(this.passcode.length()) {

        case 0:
            input1.setImageResource(R.drawable.bg_locknumber);
            input2.setImageResource(R.drawable.bg_locknumber);
            input3.setImageResource(R.drawable.bg_locknumber);
            input4.setImageResource(R.drawable.bg_locknumber);
            break;

        case 1:
            input1.setImageResource(R.drawable.bg_locknumber_mask);
            input2.setImageResource(R.drawable.bg_locknumber);
            input3.setImageResource(R.drawable.bg_locknumber);
            input4.setImageResource(R.drawable.bg_locknumber);
            break;

        case 2:
            input1.setImageResource(R.drawable.bg_locknumber_mask);
            input2.setImageResource(R.drawable.bg_locknumber_mask);
            input3.setImageResource(R.drawable.bg_locknumber);
            input4.setImageResource(R.drawable.bg_locknumber);
            break;

        case 3:
            input1.setImageResource(R.drawable.bg_locknumber_mask);
            input2.setImageResource(R.drawable.bg_locknumber_mask);
            input3.setImageResource(R.drawable.bg_locknumber_mask);
            input4.setImageResource(R.drawable.bg_locknumber);
            break;

        case 4:
            input1.setImageResource(R.drawable.bg_locknumber_mask);
            input2.setImageResource(R.drawable.bg_locknumber_mask);
            input3.setImageResource(R.drawable.bg_locknumber_mask);
            input4.setImageResource(R.drawable.bg_locknumber_mask);
            break;

        }

    }

}
