/*
 * ButterKnife injector for the password sign-in fragment: it runs the parent injector, then binds
 * the email and password fields and the forgot-password button, and routes clicks on the
 * forgot-password and submit buttons to the fragment's handlers. reset clears the fields it set,
 * after the parent's reset.
 */
package com.altario.p2g.fragments;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.altario.AcmeCircular.R;

public class SessionSignInFragmentFragment$$ViewInjector<T extends SessionSignInFragmentFragment> extends SignInFragment$$ViewInjector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    // The parent bindings run first so inherited fields are in place before this class adds its
    // own.
    super.inject(finder, target, source);

    View view;
    // The email and password fields use optional lookups, so a layout without them leaves the
    // field null here instead of failing injection.
    view = finder.findOptionalView(source, R.id.signin_email_editText, null);
    target.emailEditText = finder.castView(view, R.id.signin_email_editText, "field 'emailEditText'");
    view = finder.findOptionalView(source, R.id.signin_password_editText, null);
    target.passwordEditText = finder.castView(view, R.id.signin_password_editText, "field 'passwordEditText'");
    // The forgot-password button is required because a click listener must be attached; the same
    // view is both stored in a field and wired.
    view = finder.findRequiredView(source, R.id.signin_forgotPassword_button, "method 'forgotPasswordClicked'");
    target.forgotPasswordButton = finder.castView(view, R.id.signin_forgotPassword_button, "field 'forgotPasswordButton'");
    // The debouncing listener collapses a quick burst of taps into a single handler call.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View v
        ) {
          target.forgotPasswordClicked();
        }
      });
    // The submit button is only wired for clicks and never stored, so reset has nothing to clear
    // for it.
    view = finder.findRequiredView(source, R.id.signin_submitSignIn_button, "method 'onSignInClicked'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View v
        ) {
          target.onSignInClicked();
        }
      });
  }

  @Override public void reset(T target) {
    super.reset(target);

    target.emailEditText = null;
    target.passwordEditText = null;
    target.forgotPasswordButton = null;
  }
}
