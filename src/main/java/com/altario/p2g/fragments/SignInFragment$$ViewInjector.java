/*
 * Binds the sign-in fragment's view fields and listeners from a view source, and clears those
 * fields again on reset. inject looks up each id as optional and stores the cast result in the
 * matching field. It attaches a focus or click listener only when the view was found, and each
 * listener forwards to a method on the fragment. reset nulls the same five fields that inject
 * sets.
 */
package com.altario.p2g.fragments;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.altario.AcmeCircular.R;

public class SignInFragment$$ViewInjector<T extends SignInFragment> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Optional lookup: a layout without this id gives null here instead of failing, so the field
    // may end up null and the listener below is skipped.
    view = finder.findOptionalView(source, R.id.signin_email_editText, null);
    target.mEmailEditText = finder.castView(view, R.id.signin_email_editText, "field 'mEmailEditText'");
    // The cast to TextView exposes the focus listener; the callback passes only hasFocus on and
    // drops the view argument.
    if (view != null) {
      ((TextView) view).setOnFocusChangeListener(
        new android.view.View.OnFocusChangeListener() {
          @Override public void onFocusChange(
            android.view.View v,
            boolean hasFocus
          ) {
            target.onEmailEditTextFocusChanged(hasFocus);
          }
        });
    }
    view = finder.findOptionalView(source, R.id.signin_password_editText, null);
    target.mPasswordEditText = finder.castView(view, R.id.signin_password_editText, "field 'mPasswordEditText'");
    if (view != null) {
      ((TextView) view).setOnFocusChangeListener(
        new android.view.View.OnFocusChangeListener() {
          @Override public void onFocusChange(
            android.view.View v,
            boolean hasFocus
          ) {
            target.onPasswordEditTextFocusChanged(hasFocus);
          }
        });
    }
    // The agreement view and the register container are bound only as fields and get no listener.
    view = finder.findOptionalView(source, R.id.signin_retailer_agreement, null);
    target.mRetailerAgreementView = finder.castView(view, R.id.signin_retailer_agreement, "field 'mRetailerAgreementView'");
    view = finder.findOptionalView(source, R.id.signin_forgotPassword_button, null);
    target.mForgotPasswordButton = finder.castView(view, R.id.signin_forgotPassword_button, "field 'mForgotPasswordButton'");
    if (view != null) {
      view.setOnClickListener(
        new android.view.View.OnClickListener() {
          @Override public void onClick(
            android.view.View v
          ) {
            target.forgotPasswordClicked();
          }
        });
    }
    view = finder.findOptionalView(source, R.id.register_container, null);
    target.mRegisterContainer = finder.castView(view, R.id.register_container, "field 'mRegisterContainer'");
    // The submit and register buttons are not stored in fields, so they are only wired to click
    // handlers and reset has nothing to clear for them.
    view = finder.findOptionalView(source, R.id.signin_submitSignIn_button, null);
    if (view != null) {
      view.setOnClickListener(
        new android.view.View.OnClickListener() {
          @Override public void onClick(
            android.view.View v
          ) {
            target.onSignInClicked();
          }
        });
    }
    view = finder.findOptionalView(source, R.id.signin_register_button, null);
    if (view != null) {
      view.setOnClickListener(
        new android.view.View.OnClickListener() {
          @Override public void onClick(
            android.view.View v
          ) {
            target.onRegisterClicked();
          }
        });
    }
  }

  /**
   * Nulls exactly the five fields inject assigns, so the fragment no longer holds views of a
   * destroyed layout; the listeners stay attached to those views.
   */
  @Override public void reset(T target) {
    target.mEmailEditText = null;
    target.mPasswordEditText = null;
    target.mRetailerAgreementView = null;
    target.mForgotPasswordButton = null;
    target.mRegisterContainer = null;
  }
}
