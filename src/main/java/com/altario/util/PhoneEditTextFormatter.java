/*
 * Rewrites an EditText's content as a phone number through ValueFormatter.formatPhoneNumber, but
 * only after setFormatPattern has stored a non-null value.
 */
package com.altario.util;

import android.widget.EditText;

public class PhoneEditTextFormatter
{

    private String formatPattern;

    public void setFormatPattern(String givenFormat)
    {
        formatPattern = givenFormat;
    }

    public void formatText(EditText editText)
    {
        if (formatPattern != null)
        {
            String input = editText.getText().toString();
            input = ValueFormatter.formatPhoneNumber(input);
            editText.setText(input);
        }
    }

}
