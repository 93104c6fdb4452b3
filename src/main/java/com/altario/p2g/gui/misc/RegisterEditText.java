/*
 * An AppCompatEditText that listens to its own text and focus changes. Every edit clears the error
 * shown on the field. When the field loses focus and a Validation is attached, the text is first
 * formatted by an optional phone formatter and then checked against a confirm field, a primary
 * field, or on its own. Focus gains are passed to an optional custom listener, because this view
 * fills its own OnFocusChangeListener slot. setValidation must be called before validate().
 */
package com.altario.p2g.gui.misc;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;

import com.altario.util.PhoneEditTextFormatter;
import com.altario.util.Validation;

/**
 * An <code>EditText</code> component which allows accessing Validation associated with
 * it.
 * 
 */
public class RegisterEditText extends AppCompatEditText implements TextWatcher, View.OnFocusChangeListener {

	private Validation validation;
	private boolean mobilePhone;
    private OnFocusChangeListener customFocusChangeListener;
    private PhoneEditTextFormatter phoneFormatter;
    private String logKeyAction;

    public RegisterEditText(Context context) {
        super(context);
        registerListeners();
    }

	public RegisterEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
        registerListeners();
	}

    public RegisterEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        registerListeners();
    }

    public void setLogKeyAction(String logKey) {
        this.logKeyAction = logKey;
    }

    /**
     * Every constructor calls this. A later setOnFocusChangeListener call from outside would
     * replace this handler and stop the checks on focus loss; setCustomFocusChangeListener adds a
     * listener without doing that.
     */
    private void registerListeners() {
        addTextChangedListener(this);
        setOnFocusChangeListener(this);
    }

	@Override
	public void onTextChanged(CharSequence text, int start,
			int lengthBefore, int lengthAfter) {
		super.onTextChanged(text, start, lengthBefore, lengthAfter);
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		// Runs after every change, so an error from the last check disappears as soon as the text
		// changes.
		setError(null);
	}
	
	@Override
	public void onFocusChange(View v, boolean hasFocus){
        // The custom listener is told only about focus gains, never about losses.
        if (hasFocus) {
            if (customFocusChangeListener != null) {
                customFocusChangeListener.onFocusChange(v, true);
            }
        } else if (validation != null) {
            if (phoneFormatter != null) {
                phoneFormatter.formatText(this);
            }
            // A confirm field takes priority over a primary field. Only the standalone path clears
            // the error here on success; the other two paths leave the error alone in this method.
            if (validation.getConfirmField() != null) {
                validation.validateConfirmField(this);
            } else if (validation.getPrimaryField() != null) {
                validation.validateMatchingField(this);
            } else if (validation.validate(this)) {
                setError(null);
            }
        }
	}

    public void setPhoneEditTextFormatter(PhoneEditTextFormatter phoneEditTextFormatter){
        this.phoneFormatter = phoneEditTextFormatter;
    }
    /**
     * Throws NullPointerException if setValidation has not been called first.
     */
    public boolean validate() {
        if (validation.validate(this)) {
            setError(null);
            return true;
        }
        return false;
    }

    public void setCustomFocusChangeListener(OnFocusChangeListener customFocusChangeListener) {
        this.customFocusChangeListener = customFocusChangeListener;
    }

    public String getLogKeyAction () {
        return this.logKeyAction;
    }

    public void setValidation (Validation validation) {
        this.validation = validation;
    }

    public String getTextTrim () {
        return getText().toString().trim();
    }
    
    public boolean isMobilePhone() {
    	return mobilePhone;
    }

    public void setMobilePhone(boolean mobilePhone) {
    	this.mobilePhone = mobilePhone;
    }
}
