/*
 * Checks ClubsDOMParser in its order of use. parseClubs builds clubs, groups and elements from the
 * attributes of the Clubs XML. mergeEnrollment then writes the user's enrollment answer into those
 * same objects, or throws with the server's error description.
 */
package com.altario.access.webservice.p2g.handlers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.altario.CircularData.p2g.data.Club;
import com.altario.CircularData.p2g.data.ClubGroupElement;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ClubsDOMParserTest {

    /**
     * One club holding one group with one Date element; each test parses it again, so a merge in
     * one test cannot leak into the other.
     */
    private static final String CLUBS = "<Clubs><Club Id=\"1\" Name=\"Baby club\" ClubInfo=\"info\" DefaultEnrolledOnRegistration=\"NotEnrolled\" SortOrder=\"1\">"
            + "<Group Id=\"10\" Name=\"Child\" MinOccurs=\"1\" MaxOccurs=\"1\" SortOrder=\"1\">"
            + "<Element Id=\"100\" Type=\"Date\" Required=\"true\" Name=\"Birthday\" SortOrder=\"1\" CeilingLimit=\"12.75\"/>"
            + "</Group></Club></Clubs>";

    @Test
    public void readsClubsAndMergesTheUsersEnrollment() throws Throwable {
        List<Club> clubs = ClubsDOMParser.parseClubs(CLUBS);
        // The element reference is taken before the merge, so the later value check shows that
        // mergeEnrollment updates existing objects in place.
        ClubGroupElement element = clubs.get(0).getGroups().get(0).getElements().get(0);

        assertEquals(1, clubs.get(0).getClubId());
        // CeilingLimit 12.75 comes back as 12, so the fraction is dropped.
        assertEquals(12, element.getCeilingLimit());

        // Club 1, group 10 and element 100 match by Id and receive the enrollment date and the
        // Results text.
        ClubsDOMParser.mergeEnrollment(clubs, "<Enrollments><Club Id=\"1\" IsEnrolled=\"true\" DateEnrolled=\"2026-12-01\">"
                + "<Group Id=\"10\"><Results><Element Id=\"100\">Too early</Element></Results></Group></Club></Enrollments>");

        assertEquals("2026-12-01", clubs.get(0).getDateEnrolled());
        assertEquals("Too early", element.getValue());
    }

    @Test
    public void failsTheMergeWithTheServersError() throws Throwable {
        try {
            ClubsDOMParser.mergeEnrollment(ClubsDOMParser.parseClubs(CLUBS),
                    "<Enrollments><Errors><Error Description=\"Unknown user\"/></Errors></Enrollments>");
            fail();
        } catch (Throwable expected) {
            // The Description attribute of the Error element becomes the thrown message.
            assertEquals("Unknown user", expected.getMessage());
        }
    }
}
