package com.jalvezo.appdemo.customviews;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;
import android.view.KeyEvent;

/**
 * EditText that tells its BackPressedListener when back is pressed while it has focus, before the
 * keyboard handles the key (the keyboard closes as usual).
 */
public class BackAwareEditText extends AppCompatEditText {

    private BackPressedListener mBackPressedListener;

    public BackAwareEditText(Context context) {
        super(context);
    }

    public BackAwareEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BackAwareEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setBackPressedListener(BackPressedListener backPressedListener) {
        mBackPressedListener = backPressedListener;
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        // Reported once per press, on release.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP
                && mBackPressedListener != null) {
            mBackPressedListener.onImeBack(this);
        }
        return super.onKeyPreIme(keyCode, event);
    }

    public interface BackPressedListener {
        void onImeBack(BackAwareEditText editText);
    }
}
