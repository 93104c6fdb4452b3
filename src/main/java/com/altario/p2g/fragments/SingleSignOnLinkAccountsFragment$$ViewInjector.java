/*
 * Binds the views of the account-linking layout to SingleSignOnLinkAccountsFragment and wires
 * their listeners, for ButterKnife to call with a Finder and a source, the fragment's root view.
 * inject looks up each required view, casts it into the matching target field, then attaches a
 * focus listener or a debounced click listener that forwards to the target's handler. The
 * forgot-password button from the sign-in layout is looked up as optional and wired only when the
 * layout has it. reset clears the five view fields so the target keeps no view references after
 * teardown.
 */
package com.altario.p2g.fragments;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.altario.AcmeCircular.R;

public class SingleSignOnLinkAccountsFragment$$ViewInjector<T extends SingleSignOnLinkAccountsFragment>
        implements ButterKnife.Injector<T> {
    @Override
    public void inject(final ButterKnife.Finder finder,
                       final T target,
                       Object source) {
        // One local view variable is reused for every lookup, and each listener is attached to the
        // view found just before it, so a lookup and its listener must stay next to each other.
        View view;
        view = finder.findRequiredView(source, R.id.sso_link_accounts_profile_picture,
                                       "field 'mProfilePicture'");
        target.mProfilePicture = finder.castView(view, R.id.sso_link_accounts_profile_picture,
                                                 "field 'mProfilePicture'");
        view = finder.findRequiredView(source, R.id.sso_link_accounts_question_text,
                                       "field 'mInstructionsTextView'");
        target.mInstructionsTextView = finder.castView(view, R.id.sso_link_accounts_question_text,
                                                   "field 'mInstructionsTextView'");
        view = finder.findRequiredView(source, R.id.sso_link_accounts_email,
                                       "field 'mEmailEditText'");
        target.mEmailEditText = finder.castView(view, R.id.sso_link_accounts_email,
                                                "field 'mEmailEditText'");
        // Only the focus flag is forwarded; the target decides whether to show a validation error
        // or log an analytics event.
        view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view,
                                      boolean hasFocus) {
                target.onEmailEditTextFocusChanged(hasFocus);
            }
        });
        view = finder.findRequiredView(source, R.id.sso_link_accounts_password,
                                       "field 'mPasswordEditText'");
        target.mPasswordEditText = finder.castView(view, R.id.sso_link_accounts_password,
                                                   "field 'mPasswordEditText'");
        view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view,
                                      boolean hasFocus) {
                target.onPasswordEditTextFocusChanged(hasFocus);
            }
        });
        view = finder.findRequiredView(source, R.id.sso_link_accounts_forgotPassword,
                                       "field 'mForgotPasswordTextView' and method 'onClickForgotPassword'");
        target.mForgotPasswordTextView = finder.castView(view, R.id.sso_link_accounts_forgotPassword,
                                                         "field 'mForgotPasswordTextView'");
        // DebouncingOnClickListener suppresses a second click that arrives in quick succession, so
        // a double tap calls onClickForgotPassword once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onClickForgotPassword();
            }
        });
        // The continue and info buttons are bound only to methods, not to fields, so the target
        // holds no reference to either view.
        view = finder.findRequiredView(source, R.id.sso_link_accounts_continue_button,
                                       "method 'onClickContinueButton'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onClickContinueButton();
            }
        });
        view = finder.findRequiredView(source, R.id.sso_link_accounts_info,
                                       "method 'onClickInfoButton'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onClickInfoButton();
            }
        });
        // The optional lookup returns null when the layout lacks this id, and in that case no
        // listener is set.
        view = finder.findOptionalView(source, R.id.signin_forgotPassword_button, null);
        if (view != null) {
            view.setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(View view) {
                    target.forgotPasswordClicked();
                }
            });
        }
    }

    /**
     * Only the field-bound views are cleared; the listeners stay attached to the views themselves.
     */
    @Override
    public void reset(T target) {
        target.mProfilePicture = null;
        target.mInstructionsTextView = null;
        target.mEmailEditText = null;
        target.mPasswordEditText = null;
        target.mForgotPasswordTextView = null;
    }
}
