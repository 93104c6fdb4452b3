/*
 * Declares an inject method for each class that takes its dependencies from the application's
 * object graph: the app object, several activities and fragments, business classes, a location
 * module and the deep-link handler. A caller passes an instance it has already built, and the
 * component's implementation fills in that instance's injected members.
 */
package com.altario.common.dagger;

import com.altario.common.MWGApp;
import com.altario.p2g.activities.AuthenticationActivity;
import com.altario.p2g.activities.FsnBarcodeActivity;
import com.altario.p2g.activities.SplashActivity;
import com.altario.p2g.business.ShoppingListManager;
import com.altario.p2g.business.SpecialsListManager;
import com.altario.p2g.business.UserFsnBarcodeImpl;
import com.altario.p2g.fragments.AddTextItemFragment;
import com.altario.p2g.fragments.AuthenticationBaseFragment;
import com.altario.p2g.fragments.AuthenticationChoiceFragment;
import com.altario.p2g.fragments.DirectionsFragment;
import com.altario.p2g.fragments.RegisterFragment;
import com.altario.p2g.fragments.SignInFragment;
import com.altario.p2g.fragments.SingleSignOnLinkAccountsFragment;
import com.altario.p2g.fragments.SingleSignOnLinkOptionsFragment;
import com.altario.p2g.misc.GoogleLocationModule;
import com.altario.s2g.fragments.StoreLocatorFragment;
import com.altario.util.deeplinking.DeepLinkHandler;

public interface AppComponent {

    void inject(MWGApp app);

    void inject(AuthenticationActivity authenticationActivity);

    void inject(FsnBarcodeActivity fsnBarcodeActivity);

    void inject(SplashActivity splashActivity);

    void inject(ShoppingListManager shoppingListManager);

    void inject(SpecialsListManager specialsListManager);

    /**
     * UserFsnBarcodeImpl is filled here and is also the object that AppModule returns as
     * UserFsnBarcode.
     */
    void inject(UserFsnBarcodeImpl userFsnBarcodeImpl);

    void inject(AddTextItemFragment addTextItemFragment);

    void inject(AuthenticationBaseFragment authenticationBaseFragment);

    void inject(AuthenticationChoiceFragment signInChoiceFragment);

    void inject(DirectionsFragment directionsFragment);

    void inject(RegisterFragment registerFragment);

    void inject(SignInFragment signInFragment);

    void inject(SingleSignOnLinkAccountsFragment singleSignOnLinkAccountsFragment);

    void inject(SingleSignOnLinkOptionsFragment singleSignOnLinkOptionsFragment);

    /**
     * GoogleLocationModule is filled here and is also the object that AppModule returns as
     * LocationModule.
     */
    void inject(GoogleLocationModule googleLocationModule);

    void inject(StoreLocatorFragment storeLocatorFragment);

    void inject(DeepLinkHandler deepLinkHandler);
}
