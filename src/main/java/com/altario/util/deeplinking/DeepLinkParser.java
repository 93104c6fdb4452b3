package com.altario.util.deeplinking;

import android.net.Uri;
import android.support.v4.util.Pair;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.altario.util.DataUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Determines what {@link Target} a particular URI maps to
 */
public class DeepLinkParser {

    /**
     * This method parses a deeplink URL and builds a ParsedLink object to return.
     * @param inputUri The URI to parsed
     * @return the target of the link together with the values found in it
     */
    public ParsedLink parseLink(Uri inputUri) {

        // Defaults used when nothing more specific matches
        Target target = Target.HOME;
        // Stays empty for targets that carry no values from the link.
        Map<Requirement, String> requirements = new HashMap<>();

        // Work with lowercase-only data for simplicity
        Uri uri = Uri.parse(inputUri.toString().toLowerCase());

        // if there are no paths, then simply go home
        List<String> paths = uri.getPathSegments();
        if (paths.isEmpty()) {
            return new ParsedLink(target, requirements);
        }

        // Determine base target eligibility
        String pathSection = uri.getPathSegments().get(0);
        // The whole URI was lowercased, so labels, parameter names and values such as circular or
        // coupon ids are all lowercase. An unknown first segment gives null, which skips the
        // switch and leaves HOME unless the circular fallback below applies.
        LinkSection section = LinkSection.fromLabel(pathSection);

        if (section != null) {
            switch (section) {
                case USER:
                    // /user/authenticate?authtoken=...
                    // /user/register?passcode=...
                    if (paths.size() == 2) {
                        // The size check allows exactly two segments, so the match is on the
                        // segment after user.
                        if (paths.contains("authenticate")) {
                            target = Target.SIGN_IN_LANDING;
                        } else if (paths.contains("register")) {
                            target = Target.REGISTRATION;
                        }
                    }
                    break;
                case STORE_LOCATOR:
                    // /stores
                    if (paths.size() == 1) {
                        target = Target.STORE_LOCATOR;
                    }
                    break;
                case CIRCULAR:
                    // /circular/s0530
                    // /circular//cir/25237?pagenumber=1
                    if (!paths.isEmpty()) {

                        // take the store id from the link if there is one
                        List<Pair<String, String>> params = toPairs(paths.subList(1, paths.size()));
                        // The segments after circular are paired two at a time. The second element
                        // of the first pair is the store id candidate.
                        if (!params.isEmpty()) {
                            // The value is kept only when the stripped text is all digits.
                            // Otherwise no STORE_ID is added, and the prerequisite check decides
                            // from the selected store.
                            String storeIdCandidate = DataUtils.stripFourCharPrefix(params.get(0).second);
                            if (TextUtils.isDigitsOnly(storeIdCandidate)) {
                                requirements.put(Requirement.STORE_ID, storeIdCandidate);
                            }
                        }

                        // if there is a specific circular defined, then we should go to that specific circular
                        if (!uri.getQueryParameterNames().isEmpty() && uri.getQueryParameterNames().contains("cir")) {
                            // Stays 0 when pagenumber is absent, non-numeric or too large for an
                            // int.
                            Integer requestedPageNumber = 0;
                            if (uri.getQueryParameterNames().contains("pagenumber") && TextUtils.isDigitsOnly(uri.getQueryParameter("pagenumber"))) {
                                try {
                                    // A digits-only value above Integer.MAX_VALUE throws here and
                                    // is caught below.
                                    requestedPageNumber = Integer.parseInt(uri.getQueryParameter("pagenumber"));
                                } catch (NumberFormatException ex) {
                                    // requestedPageNumber is initialized to 0 so this case does not need to be handled explicitly.
                                }
                            }
                            target = Target.CIRCULAR_FULLSCREEN;
                            // The id is passed on as found, lowercased, with no format check.
                            requirements.put(Requirement.CIRCULAR_ID, uri.getQueryParameter("cir"));
                            requirements.put(Requirement.CIRCULAR_PAGE, requestedPageNumber.toString());
                        } else {
                            // no specific circular, show the circular landing
                            target = Target.CIRCULAR_LANDING;
                        }
                    }
                    break;
                case RECIPES:
                    // /recipes
                    // /recipes/categories/50/MainCategory/99/NicelyFormattedCategory
                    // /recipes/categories/50/MainCategory/99/NicelyFormattedCategory/2239/NicelyFormattedName
                    if (paths.contains("categories")) {
                        // Pairing starts after the first categories segment. An unpaired last
                        // segment is dropped.
                        List<Pair<String, String>> category = toPairs(paths.subList(paths.indexOf("categories") + 1, paths.size()));
                        // Any other pair count leaves the target at HOME with no values.
                        if (category.size() == 2 || category.size() == 3) {
                            if (category.size() == 2) {
                                target = Target.RECIPE_CATEGORY_LISTING;
                            } else if (category.size() == 3) {
                                target = Target.RECIPE_DETAIL;
                                // RECIPE_ID is the id (first element) of the third pair.
                                requirements.put(Requirement.RECIPE_ID, category.get(2).first);
                            }
                            List<String> id = new ArrayList<>();
                            id.add(category.get(0).first);
                            id.add(category.get(1).first);
                            // Stored as a JSON array holding the id (first element) of each of the
                            // first two pairs. For example, /recipes/categories/1/a/2/b gives
                            // ["1","2"].
                            requirements.put(Requirement.RECIPE_CATEGORY_ID, new Gson().toJson(id));
                        }
                    } else {
                        target = Target.RECIPE_LANDING;
                    }
                    break;
                case RECEIPTS_LISTING:
                    // /receipts
                    target = Target.RECEIPTS_LISTING;
                    break;
                case MY_MIXX:
                    // /profile
                    if (paths.size() == 1) {
                        target = Target.MY_MIXX;
                    }
                    break;
                case SHOPPING_LIST:
                // Clipped coupons needs exactly two segments plus filter=couponsonly. A single
                // segment without that filter gives the shopping list. Anything else stays HOME.
                case SHOPPING_LIST_ASPX:
                    // /shoppinglist
                    // /shoppinglist?filter=couponsonly
                    if (paths.size() == 2 && !uri.getQueryParameterNames().isEmpty()
                            && uri.getQueryParameterNames().contains("filter")
                            && uri.getQueryParameter("filter").equals("couponsonly")) {
                        target = Target.CLIPPED_COUPONS;
                    } else if (paths.size() == 1) {
                        target = Target.SHOPPING_LIST;
                    }
                    break;
                case GAS_STATIONS:
                    // /rewards/gas-rewards-station-locator
                    if (paths.size() == 2) {
                        if (paths.contains("gas-rewards-station-locator")) {
                            target = Target.GAS_STATION;
                        }
                    }
                    break;
                case BLOG:
                    // /blog
                    if (paths.size() == 1) {
                        target = Target.BLOG;
                    }
                    break;
                case COUPON_LISTING:
                // Both constants share the label coupons and fromLabel returns the first match, so
                // only COUPON_LISTING is produced. Sharing the case still routes it here.
                case COUPON_DETAIL:
                    // /coupons
                    // /coupons?couponid=123456
                    if (paths.size() == 1) {
                        // A couponid parameter selects the detail view, and its value is passed on
                        // as found.
                        if (!uri.getQueryParameterNames().isEmpty() && uri.getQueryParameterNames().contains("couponid")) {
                            target = Target.COUPON_DETAIL;
                            requirements.put(Requirement.COUPON_ID, uri.getQueryParameter("couponid"));
                        } else {
                            target = Target.COUPON_LISTING;
                        }
                    }
                    break;
                default:
                    break;
            }
        }

        // Postprocess for fallback that captures all unhandled circular features
        if (target == Target.HOME && pathSection.startsWith(LinkSection.CIRCULAR.getLabel())) {
            // Catches circular links the switch left at HOME, and also first segments that only
            // begin with circular, such as circularabc.
            target = Target.CIRCULAR_LANDING;
        }

        return new ParsedLink(target, requirements);
    }


    /**
     * Pairs consecutive elements. For example, [a, b, c] gives [(a, b)], and fewer than two
     * elements give an empty list.
     */
    private List<Pair<String, String>> toPairs(List<String> collection) {
        List<Pair<String, String>> result = new ArrayList<Pair<String, String>>();
        int len = collection.size() - 1;
        for (int i = 0; i < len; i += 2) {
            result.add(new Pair<String, String>(collection.get(i), collection.get(i + 1)));
        }
        return result;
    }

    /**
     * Enumeration of the top-level sections of the site.
     */
    enum LinkSection {
        /**
         * Order matters: fromLabel returns the first constant whose label matches, so
         * COUPON_LISTING always wins over COUPON_DETAIL.
         */
        HOME("home"),
        USER("user"),
        STORE_LOCATOR("stores"),
        CIRCULAR("circular"),
        RECIPES("recipes"),
        SHOPPING_LIST("shoppinglist"),
        SHOPPING_LIST_ASPX("shoppinglist.aspx"),
        MY_MIXX("profile"),
        RECEIPTS_LISTING("receipts"),
        COUPON_LISTING("coupons"),
        COUPON_DETAIL("coupons"),
        PRODUCT("product"),
        GAS_STATIONS("rewards"),
        BLOG("blog"),
        AD_LANDING("ad"),;

        private final String label;

        LinkSection(String label) {
            this.label = label;
        }

        /**
         * Linear, case-insensitive scan that returns null when no label matches.
         */
        public static LinkSection fromLabel(String str) {
            for (LinkSection s : LinkSection.values()) {
                if (s.label.equalsIgnoreCase(str)) {
                    return s;
                }
            }
            return null;
        }

        public String getLabel() {
            return label;
        }
    }
}
