package com.altario.common.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

import com.altario.s2g.gui.delegates.KeyboardDelegate;

/**
 * EditText that tells its listeners when the user closes the soft keyboard with the back key,
 * which a plain EditText keeps to itself.
 */
public class BackAwareEditText extends EditText {

    /**
     * Told with the field whose keyboard was closed by the back key.
     */
    public interface SoftKeyboardInterface {
        void onSoftKeyboardBackPressed(EditText editText);
    }

    private SoftKeyboardInterface softKeyboardInterface;
    private KeyboardDelegate keyboardDelegate;

    public BackAwareEditText(Context context) {
        super(context);
    }

    public BackAwareEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BackAwareEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setSoftKeyboardInterface(SoftKeyboardInterface softKeyboardInterface) {
        this.softKeyboardInterface = softKeyboardInterface;
    }

    public void setKeyboardDelegate(KeyboardDelegate keyboardDelegate) {
        this.keyboardDelegate = keyboardDelegate;
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            if (softKeyboardInterface != null) {
                softKeyboardInterface.onSoftKeyboardBackPressed(this);
            }
            if (keyboardDelegate != null) {
                keyboardDelegate.hideNotesToolbar(this);
            }
        }
        return super.onKeyPreIme(keyCode, event);
    }
}
