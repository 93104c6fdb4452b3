/*
 * Checks one EditText against rules set through setters: whether it is required, a regex pattern,
 * and minimum and maximum lengths. validate runs checkText, which stops applying rules once one
 * fails, puts the error message on the field, and on success passes the text to the delegate.
 * validateConfirmField and validateMatchingField compare another field's trimmed text with the
 * field given to setConfirmField, which must be set before either is called.
 */
package com.altario.util;

import android.text.TextUtils;
import android.widget.EditText;

import com.altario.p2g.gui.misc.RegisterEditText;

import java.util.regex.Pattern;

/**
 * Helper class for validation of EditText fields
 */
public class Validation
{

    private RegisterEditText primaryField;
    private RegisterEditText confirmField;
    private String pattern;
    private String errorMessage;
    private boolean required;
    private ValidationDelegate delegate;
    /**
     * Each length limit is off while it holds -1.
     */
    private int maxLength = -1;
    private int minLength = -1;
    private int exactLength = -1;

    public Validation(String errorMessage)
    {
        this.errorMessage = errorMessage;
    }

    /**
     * A null editText returns false without setting any error. The delegate receives the untrimmed
     * text, although the pattern was matched against the trimmed text.
     */
    public boolean validate(EditText editText)
    {
        boolean isValid = false;

        if (null != editText)
        {
            isValid = checkText(editText, pattern, errorMessage, required);

            if (isValid && null != delegate)
            {
                delegate.onValidated(editText.getText().toString());
            }
        }

        return isValid;
    }

    public boolean validateConfirmField(RegisterEditText confirmation)
    {
        boolean ret = false;

        // Compares trimmed text exactly, so surrounding spaces do not matter but case does. The
        // error goes on the confirmation argument, not on confirmField.
        if (this.confirmField.getTextTrim().equals(confirmation.getTextTrim()))
        {
            confirmation.setError(null);
            ret = true;
        }
        else
        {
            confirmation.setError(errorMessage);
        }

        return ret;
    }

    public boolean validateMatchingField(RegisterEditText confirmation)
    {
        boolean ret = false;

        // Uses the same comparison and error handling as validateConfirmField.
        if (this.confirmField.getTextTrim().equals(confirmation.getTextTrim()))
        {
            confirmation.setError(null);
            ret = true;
        }
        else
        {
            confirmation.setError(errorMessage);
        }

        return ret;
    }

    private boolean checkText(
        final EditText editText, final String PATTERN, final String ERROR_MESSAGE, final boolean IS_REQUIRED)
    {
        boolean tempValid;
        final String TEXT_VALUE = editText.getText().toString().trim();

        boolean isValid = true;

        // emptiness, pattern and minimum length are only checked for required fields
        if (IS_REQUIRED)
        {
            // checkNotEmpty sets the error itself. An empty field then gets the same message set
            // again at the end.
            tempValid = checkNotEmpty(editText, ERROR_MESSAGE);
            // Once any rule has failed, every later step keeps false, so rules after the first
            // failure have no effect.
            isValid = isValid ? tempValid : isValid;

            if (PATTERN != null)
            {
                // Pattern.matches needs the whole trimmed text to match, so "[0-9]{5}" accepts
                // "12345" but not "12345a".
                tempValid = Pattern.matches(PATTERN, TEXT_VALUE);
                isValid = isValid ? tempValid : isValid;
            }
            if (this.minLength != -1)
            {
                // Length counts the untrimmed text, unlike the pattern check, so "ab " has length
                // 3.
                tempValid = isValid ? editText.getText().length() >= minLength : isValid;
                isValid = isValid ? tempValid : isValid;
            }
        }

        if (maxLength != -1)
        {
            // The check is strict, so maxLength 10 accepts at most 9 characters. It applies even
            // when the field is not required.
            tempValid = isValid ? editText.getText().length() < maxLength : isValid;
            isValid = isValid ? tempValid : isValid;
        }
        if (this.exactLength != -1)
        {
            tempValid = isValid ? editText.getText().length() == exactLength : isValid;
            isValid = isValid ? tempValid : isValid;
        }

        if (!isValid)
        {
            editText.setError(ERROR_MESSAGE);
        }

        return isValid;
    }

    /**
     * Whitespace-only text counts as empty.
     */
    public boolean checkNotEmpty(final EditText editText, final String ERROR_MESSAGE)
    {
        boolean isValid = true;
        final String TRIMMED_TEXT = editText.getText().toString().trim();

        if (TextUtils.isEmpty(TRIMMED_TEXT))
        {
            editText.setError(ERROR_MESSAGE);
            isValid = false;
        }

        return isValid;
    }

    public void setPattern(String pattern)
    {
        this.pattern = pattern;
    }

    public void setMinLength(int minLength)
    {
        this.minLength = minLength;
    }

    public void setMaxLength(int maxLength)
    {
        this.maxLength = maxLength;
    }

    public void setRequired(boolean required)
    {
        this.required = required;
    }

    public RegisterEditText getConfirmField()
    {
        return confirmField;
    }

    public RegisterEditText getPrimaryField()
    {
        return primaryField;
    }

    /**
     * Delegate to allow the adding of listeners to the validation fields
     *
     * @param delegate The delegate that is notified of results
     */
    public void setDelegate(ValidationDelegate delegate)
    {
        this.delegate = delegate;
    }

    /**
     * Delegate to allow the adding of listeners to the validation fields
     */
    public interface ValidationDelegate
    {
        /**
         * Called by the validate method when a successful validation takes place.
         *
         * @param value The text to pass to the delegate for use.
         */
        void onValidated(String value);
    }

    /**
     * Sets the field that confirmation fields are compared against
     *
     * @param confirmField the field to compare against
     */
    public void setConfirmField(RegisterEditText confirmField)
    {
        this.confirmField = confirmField;
    }
}
