/*
 * Checks Facet equality, and checks that a Facet and a SocialUser come back intact after a Bundle
 * makes a round trip through a Parcel. The facet helper fills the name, timestamp and description
 * setters with a category name, a category id and a coupon id. The first test expects equality and
 * hashCode to follow the name and the category id but not the coupon id, so coupons of one
 * category collapse into one facet.
 */
package com.altario.CircularData.p2g.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FacetTest {

    @Test
    public void couponsOfOneCategoryMakeOneFacet() {
        // Example: Dairy with category 3 and coupon c1 equals Dairy with category 3 and coupon c2,
        // but changing the category to 4 breaks equality.
        assertTrue(facet("Dairy", 3, "c1").equals(facet("Dairy", 3, "c2")));
        assertEquals(facet("Dairy", 3, "c1").hashCode(), facet("Dairy", 3, "c2").hashCode());
        assertFalse(facet("Dairy", 3, "c1").equals(facet("Dairy", 4, "c1")));
    }

    @Test
    public void facetsAndSocialUsersSurviveTheFragmentArguments() {
        Facet facet = facet("Dairy", 3, "c1");
        facet.setSelected(true);
        SocialUser user = new SocialUser();
        user.setProvider("Facebook");
        user.setAccessToken("token");
        user.setFirstName("Ann");
        user.setLastName("Lee");

        Bundle args = new Bundle();
        args.putParcelable("defaultFacet", facet);
        args.putParcelable("mSocialUser", user);
        Parcel parcel = Parcel.obtain();
        args.writeToParcel(parcel, 0);
        // Rewinding to position 0 lets readBundle read from the start, and passing the test's
        // class loader lets the Parcelable classes be resolved on unmarshalling.
        parcel.setDataPosition(0);
        Bundle read = parcel.readBundle(getClass().getClassLoader());
        parcel.recycle();

        Facet readFacet = read.getParcelable("defaultFacet");
        assertEquals(facet, readFacet);
        assertTrue(readFacet.isSelected());
        SocialUser readUser = read.getParcelable("mSocialUser");
        // Values set through setProvider and setAccessToken read back through getProviderId and
        // getToken, and getName joins the first and last name with one space.
        assertEquals("Facebook", readUser.getProviderId());
        assertEquals("token", readUser.getToken());
        assertEquals("Ann Lee", readUser.getName());
    }

    private static Facet facet(String name, long categoryId, String couponId) {
        Facet facet = new Facet();
        facet.setName(name);
        facet.setTimestamp(categoryId);
        facet.setDescription(couponId);
        return facet;
    }
}
