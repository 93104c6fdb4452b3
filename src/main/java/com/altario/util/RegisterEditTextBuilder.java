/*
 * Most build methods pair a Validation from newValidation (required, with an optional pattern and
 * a delegate) with a hint and input type, then go through buildField. buildField returns null for
 * a field whose position is not configured, so every build method can return null. A successful
 * build appends its unattached row to fieldViews, and the delegates write into the shared user as
 * fields validate. emailField is the only state carried from one build call to another.
 */
package com.altario.util;

import android.app.Activity;
import android.text.InputType;
import android.util.Patterns;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.altario.AcmeCircular.R;
import com.altario.CircularConfiguration.ConfigurationManager;
import com.altario.CircularData.p2g.data.SocialUser;
import com.altario.CircularData.p2g.data.User;
import com.altario.p2g.gui.misc.RegisterEditText;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds the registration form's fields. A field is built only when its retailer_config key
 * Register{Field}Position holds a positive number, which becomes the row's tag, so the form can
 * sort the rows (ViewComparator). Each field checks its text with a Validation whose delegate
 * copies the valid text into the user. A field built again keeps the text of the one it replaces;
 * a new field starts with what the social sign-in knows (e-mail, first name).
 */
public class RegisterEditTextBuilder
{
    /**
     * Five digits with an optional dash and four more: "12345" and "12345-6789" fit, "1234" does
     * not.
     */
    private static final String ZIP_PATTERN = "\\d{5}(-\\d{4})?";
    /**
     * Ten digits, as typed or as ValueFormatter shows them, e.g. "(555) 123-4567".
     */
    private static final String PHONE_PATTERN = "\\(?\\d{3}\\)?[ .-]?\\d{3}[ .-]?\\d{4}";

    /**
     * Serves only as the inflation parent; rows take its layout params but are never added to it
     * here.
     */
    private final LinearLayout content;
    private final User user;
    /**
     * May be null; then no field is prefilled.
     */
    private final SocialUser prefilledUser;
    /**
     * This class only appends: a field built again adds a second row for the same key.
     */
    private final List<View> fieldViews = new ArrayList<View>();
    /**
     * The last e-mail field built, or null if none was built or its key is not positive; the
     * confirm field's Validation is tied to it.
     */
    private RegisterEditText emailField;

    public RegisterEditTextBuilder(LinearLayout content, User user, SocialUser prefilledUser)
    {
        this.content = content;
        this.user = user;
        this.prefilledUser = prefilledUser;
    }

    /**
     * The rows of the fields built so far, in the order they were built.
     */
    public List<View> getFieldViews()
    {
        // The list itself is returned, so rows built later show up in it too.
        return fieldViews;
    }

    public RegisterEditText buildEmailField(Activity activity, RegisterEditText current, View.OnFocusChangeListener listener)
    {
        // Validation gets the regex text of Android's e-mail pattern; the stored address is
        // trimmed.
        Validation validation = newValidation(activity, R.string.message_emailInvalid, Patterns.EMAIL_ADDRESS.pattern(),
                new Validation.ValidationDelegate()
                {
                    @Override
                    public void onValidated(String value)
                    {
                        user.setEmail(value.trim());
                    }
                });
        emailField = buildField(activity, current, "RegisterEmailPosition", R.string.register_field_email,
                InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS, validation, "Email",
                prefilledUser != null ? prefilledUser.getEmail() : null, listener);
        return emailField;
    }

    /**
     * Must be built after the e-mail field, which it has to match.
     */
    public RegisterEditText buildConfirmEmailField(Activity activity, RegisterEditText current, View.OnFocusChangeListener listener)
    {
        // No delegate: a valid confirmation is checked against emailField but writes nothing into
        // user.
        Validation validation = newValidation(activity, R.string.message_emailMismatch, Patterns.EMAIL_ADDRESS.pattern(), null);
        validation.setConfirmField(emailField);
        return buildField(activity, current, "RegisterConfirmEmailPosition", R.string.register_field_confirmEmail,
                InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS, validation, null,
                prefilledUser != null ? prefilledUser.getEmail() : null, listener);
    }

    public RegisterEditText buildPasswordField(Activity activity, RegisterEditText current, View.OnFocusChangeListener listener)
    {
        // No pattern, and the value is stored untrimmed, so spaces typed around the password are
        // kept; besides being required, only the minimum length set below applies.
        Validation validation = newValidation(activity, R.string.message_passwordInvalid, null, new Validation.ValidationDelegate()
        {
            @Override
            public void onValidated(String value)
            {
                user.setPassword(value);
            }
        });
        // Same minimum as DisplayUtils.isValidPassword, so both checks stay in step.
        validation.setMinLength(DisplayUtils.PASSWORD_MIN_LENGTH);
        // Never prefilled from the social sign-in.
        return buildField(activity, current, "RegisterPasswordPosition", R.string.register_field_password,
                InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, validation, "Password", null, listener);
    }

    public RegisterEditText buildFirstNameField(Activity activity, RegisterEditText current, View.OnFocusChangeListener listener)
    {
        Validation validation = newValidation(activity, R.string.message_fieldRequired, null, new Validation.ValidationDelegate()
        {
            @Override
            public void onValidated(String value)
            {
                user.setFirstName(value.trim());
            }
        });
        // First name is prefilled from the social sign-in; last name never is.
        return buildField(activity, current, "RegisterFirstNamePosition", R.string.register_field_firstName,
                InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PERSON_NAME, validation, "First Name",
                prefilledUser != null ? prefilledUser.getFirstName() : null, listener);
    }

    public RegisterEditText buildLastNameField(Activity activity, RegisterEditText current, View.OnFocusChangeListener listener)
    {
        Validation validation = newValidation(activity, R.string.message_fieldRequired, null, new Validation.ValidationDelegate()
        {
            @Override
            public void onValidated(String value)
            {
                user.setLastName(value.trim());
            }
        });
        return buildField(activity, current, "RegisterLastNamePosition", R.string.register_field_lastName,
                InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PERSON_NAME, validation, "Last Name", null, listener);
    }

    public RegisterEditText buildPhoneField(Activity activity, RegisterEditText current, View.OnFocusChangeListener listener)
    {
        Validation validation = newValidation(activity, R.string.message_phoneInvalid, PHONE_PATTERN, new Validation.ValidationDelegate()
        {
            @Override
            public void onValidated(String value)
            {
                // Stores whatever text the field holds, trimmed, so any formatting the field shows
                // is kept.
                user.setHomePhone(value.trim());
            }
        });
        RegisterEditText field = buildField(activity, current, "RegisterPhonePosition", R.string.register_field_phone,
                InputType.TYPE_CLASS_PHONE, validation, "Phone Number", null, listener);
        // Called after buildField; addPhoneFormatter skips the null of an unconfigured field.
        addPhoneFormatter(field);
        return field;
    }

    /**
     * The MyMixx card is the shopper's mobile number.
     */
    public RegisterEditText buildMyMixxField(Activity activity, RegisterEditText current, View.OnFocusChangeListener listener)
    {
        Validation validation = newValidation(activity, R.string.message_phoneInvalid, PHONE_PATTERN, new Validation.ValidationDelegate()
        {
            @Override
            public void onValidated(String value)
            {
                user.setMobilePhone(value.trim());
            }
        });
        RegisterEditText field = buildField(activity, current, "RegisterMyMixxPosition", R.string.register_field_myMixx,
                InputType.TYPE_CLASS_PHONE, validation, null, null, listener);
        // buildField returns null when RegisterMyMixxPosition is not positive, so the setters are
        // guarded.
        if (field != null)
        {
            // Sets the mobile-phone flag on this field only; the home phone field never gets it.
            field.setMobilePhone(true);
            addPhoneFormatter(field);
        }
        return field;
    }

    public RegisterEditText buildAddressField(Activity activity, RegisterEditText current, View.OnFocusChangeListener listener)
    {
        Validation validation = newValidation(activity, R.string.message_fieldRequired, null, new Validation.ValidationDelegate()
        {
            @Override
            public void onValidated(String value)
            {
                user.setAddress1(value.trim());
            }
        });
        return buildField(activity, current, "RegisterAddressPosition", R.string.register_field_address,
                InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_POSTAL_ADDRESS, validation, "Address", null, listener);
    }

    public RegisterEditText buildCityField(Activity activity, RegisterEditText current, View.OnFocusChangeListener listener)
    {
        Validation validation = newValidation(activity, R.string.message_fieldRequired, null, new Validation.ValidationDelegate()
        {
            @Override
            public void onValidated(String value)
            {
                user.setCity(value.trim());
            }
        });
        // CAP_WORDS asks the keyboard to capitalize each word of the city.
        return buildField(activity, current, "RegisterCityPosition", R.string.register_field_city,
                InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS, validation, "City", null, listener);
    }

    /**
     * Picked from a list, so it takes no typing.
     */
    public RegisterEditText buildStateField(Activity activity, RegisterEditText current, View.OnFocusChangeListener listener)
    {
        Validation validation = newValidation(activity, R.string.message_fieldRequired, null, new Validation.ValidationDelegate()
        {
            @Override
            public void onValidated(String value)
            {
                user.setState(value.trim());
            }
        });
        // TYPE_NULL brings up no soft keyboard for the field.
        return buildField(activity, current, "RegisterStatePosition", R.string.register_field_state, InputType.TYPE_NULL,
                validation, "State", null, listener);
    }

    public RegisterEditText buildZipField(Activity activity, RegisterEditText current, View.OnFocusChangeListener listener)
    {
        Validation validation = newValidation(activity, R.string.message_zipInvalid, ZIP_PATTERN, new Validation.ValidationDelegate()
        {
            @Override
            public void onValidated(String value)
            {
                user.setZipCode(value.trim());
            }
        });
        return buildField(activity, current, "RegisterZipPosition", R.string.register_field_zip, InputType.TYPE_CLASS_NUMBER,
                validation, "Zip Code", null, listener);
    }

    /**
     * The loyalty card number, optional; its row also holds the card scan button.
     */
    public RegisterEditText buildFsnField(Activity activity, RegisterEditText current)
    {
        // Built directly instead of through newValidation: setRequired is never called and no
        // pattern is set, so only the delegate is configured.
        Validation validation = new Validation(activity.getString(R.string.message_fieldRequired));
        validation.setDelegate(new Validation.ValidationDelegate()
        {
            @Override
            public void onValidated(String value)
            {
                // The card number is stored trimmed.
                user.setFsn(value.trim());
            }
        });
        // Uses its own row layout and takes no focus listener or prefill.
        return buildField(activity, current, R.layout.common_registration_fsn_field, "RegisterFsnPosition",
                R.string.register_field_fsn, InputType.TYPE_CLASS_NUMBER, validation, "Card Number", null, null);
    }

    /**
     * Shows the chosen store and is tapped, not typed into: RegisterFragment fills it in and sets
     * what a tap does.
     */
    public EditText buildStoreField(Activity activity, EditText current)
    {
        // current is a plain EditText, so it is not passed on and its text is copied below
        // instead; the field gets no validation and no log key action.
        RegisterEditText field = buildField(activity, null, R.layout.common_registration_field, "RegisterStorePosition",
                R.string.register_field_store, InputType.TYPE_NULL, null, null, null, null);
        if (field != null)
        {
            // Not focusable, so a tap neither focuses it nor opens a keyboard.
            field.setFocusable(false);
            if (current != null)
            {
                field.setText(current.getText());
            }
        }
        return field;
    }

    private Validation newValidation(Activity activity, int errorMessageId, String pattern, Validation.ValidationDelegate delegate)
    {
        Validation validation = new Validation(activity.getString(errorMessageId));
        // Every field made here is required; pattern and delegate may be null, as for the names
        // and the confirmation.
        validation.setRequired(true);
        validation.setPattern(pattern);
        validation.setDelegate(delegate);
        return validation;
    }

    private void addPhoneFormatter(RegisterEditText field)
    {
        if (field != null)
        {
            PhoneEditTextFormatter formatter = new PhoneEditTextFormatter();
            // The display form must stay within PHONE_PATTERN, which accepts the parenthesized
            // form.
            formatter.setFormatPattern("(###) ###-####");
            field.setPhoneEditTextFormatter(formatter);
        }
    }

    private RegisterEditText buildField(Activity activity, RegisterEditText current, String positionKey, int hintId,
            int inputType, Validation validation, String logKeyAction, String prefill, View.OnFocusChangeListener listener)
    {
        // Shortcut for fields that use the common row layout.
        return buildField(activity, current, R.layout.common_registration_field, positionKey, hintId, inputType, validation,
                logKeyAction, prefill, listener);
    }

    private RegisterEditText buildField(Activity activity, RegisterEditText current, int layoutId, String positionKey,
            int hintId, int inputType, Validation validation, String logKeyAction, String prefill,
            View.OnFocusChangeListener listener)
    {
        // When ConfigurationManager does not report the key's value as positive, nothing is
        // inflated or recorded and the caller gets null.
        if (!ConfigurationManager.getInstance().isRetailerPropertyPositive(positionKey))
        {
            return null;
        }
        // Inflated against content only for its layout params; attaching the row is left to the
        // form.
        View row = activity.getLayoutInflater().inflate(layoutId, content, false);
        // The tag is the parsed position as a string, e.g. a setting of "3" gives tag "3", which
        // ViewComparator orders by.
        row.setTag(String.valueOf(DataUtils.parseIntSafe(ConfigurationManager.getInstance().getRetailerProperty(positionKey))));
        // Each row layout must hold a RegisterEditText with id registration_field; the cast relies
        // on it.
        RegisterEditText field = (RegisterEditText) row.findViewById(R.id.registration_field);
        // Every row comes from the same layout; the form tells its fields apart by their ids.
        field.setId(View.generateViewId());
        field.setHint(hintId);
        field.setInputType(inputType);
        field.setValidation(validation);
        field.setLogKeyAction(logKeyAction);
        if (listener != null)
        {
            // A null listener leaves the field's focus listener untouched.
            field.setCustomFocusChangeListener(listener);
        }
        // current takes precedence; the prefill is used only when there is no field to replace.
        if (current != null)
        {
            field.setText(current.getText());
        }
        else if (prefill != null)
        {
            field.setText(prefill);
        }
        // Only configured fields reach this point, so fieldViews holds rows for those alone.
        fieldViews.add(row);
        return field;
    }
}
