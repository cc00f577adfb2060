package com.ixrania.hangout.view;

/**
<<<<<<< HEAD
 * 验证码输入框: 输入变化与输入完成的回调
=======
 * A code input that reports its changes and when all its figures are entered.
>>>>>>> comp
 */
public interface VerificationAction {

    void setOnVerificationCodeChangedListener(OnVerificationCodeChangedListener listener);

    interface OnVerificationCodeChangedListener {
        void onVerCodeChanged(CharSequence s, int start, int before, int count);

<<<<<<< HEAD
        /**
         * 输入满位数时回调
         */
=======
>>>>>>> comp
        void onInputCompleted(CharSequence s);
    }
}
