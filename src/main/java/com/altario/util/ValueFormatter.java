package com.altario.util;

/**
 * Formats values typed into the forms for display.
 */
public class ValueFormatter
{
    /**
     * A ten-digit US phone number (punctuation ignored, a leading country code 1 dropped) becomes
     * "(555) 123-4567"; any other text is returned unchanged.
     */
    public static String formatPhoneNumber(String input)
    {
        String digits = input.replaceAll("\\D", "");
        if (digits.length() == 11 && digits.startsWith("1"))
        {
            digits = digits.substring(1);
        }
        if (digits.length() != 10)
        {
            return input;
        }
        return "(" + digits.substring(0, 3) + ") " + digits.substring(3, 6) + "-" + digits.substring(6);
    }
}
