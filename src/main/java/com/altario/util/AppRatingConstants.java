/*
 * Holds app-rating constants: an enum whose values each carry an activity class name string, such
 * as MainActivity for the default, read back through getScreenClassName.
 */
package com.altario.util;

public class AppRatingConstants {

    public static enum AppRatingEnumScreens {
        RATING_DEFAULT_CLASS("MainActivity"),
        RATING_ON_HOME_SCREEN("RateAppOnHomeActivity"),
        RATING_ON_SHOPPING_LIST("RateAppOnShoppingListActivity"),
        RATING_ON_RECIPES_LIST("RateAppOnRecipesListActivity");

        private String screenClassName;

        AppRatingEnumScreens(String screenClassName) {
            this.screenClassName = screenClassName;
        }

        public String getScreenClassName() {
            return screenClassName;
        }
    }

}
