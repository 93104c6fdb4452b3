/*
 * Wires AuthenticationChoiceFragment's view fields and click handlers to a given view tree. inject
 * looks up the social-buttons container and two buttons by resource id, and each of them may be
 * absent. Each button that is found gets a debounced listener that calls the matching fragment
 * method. reset clears the bound field so the fragment drops its reference to the old view.
 */
package com.altario.p2g.fragments;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.altario.AcmeCircular.R;

public class AuthenticationChoiceFragment$$ViewInjector<T extends AuthenticationChoiceFragment> implements ButterKnife.Injector<T> {
    @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // The container is optional, so the field becomes null when the layout has no view with
        // this id.
        target.mSocialButtonsContainer = finder.castView(finder.findOptionalView(source, R.id.social_sign_on_container, null), R.id.social_sign_on_container, "field 'mSocialButtonsContainer'");
        view = finder.findOptionalView(source, R.id.facebook_submitSignIn_button, null);
        if (view != null) {
            // DebouncingOnClickListener suppresses a burst of rapid clicks, so a double tap starts
            // the sign-in action only once.
            view.setOnClickListener(new DebouncingOnClickListener() {
                @Override public void doClick(View clickedView) {
                    target.onSignInClicked();
                }
            });
        }
        view = finder.findOptionalView(source, R.id.signin_register_button, null);
        if (view != null) {
            view.setOnClickListener(new DebouncingOnClickListener() {
                @Override public void doClick(View clickedView) {
                    target.onRegisterClicked();
                }
            });
        }
    }

    /**
     * Only the container field is cleared, because the click listeners live on the views and go
     * away with them.
     */
    @Override public void reset(T target) {
        target.mSocialButtonsContainer = null;
    }
}
