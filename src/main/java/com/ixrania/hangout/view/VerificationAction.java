package com.ixrania.hangout.view;

/**
 * 验证码输入框: 输入变化与输入完成的回调
 */
public interface VerificationAction {

    void setOnVerificationCodeChangedListener(OnVerificationCodeChangedListener listener);

    interface OnVerificationCodeChangedListener {
        void onVerCodeChanged(CharSequence s, int start, int before, int count);

        /**
         * 输入满位数时回调
         */
        void onInputCompleted(CharSequence s);
    }
}
