/*
 * Checks that EmailCampaignsParser.parseCampaigns reads the prefixed EmailCampaign elements and
 * keeps only those whose FrontEndDisplay is true.
 */
package com.altario.access.webservice.p2g.handlers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.altario.CircularData.p2g.data.EmailCampaign;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EmailCampaignsParserTest {

    @Test
    public void keepsOnlyTheCampaignsShownOnTheFrontEnd() {
        // Every element carries the a: prefix that the root binds to a namespace, and the parser
        // still finds them.
        String xml = "<EmailCampaigns xmlns:a=\"urn:campaigns\">"
                + campaign("Weekly ad", "true", "true", "2")
                + campaign("Hidden", "false", "false", "1")
                + "</EmailCampaigns>";

        List<EmailCampaign> campaigns = EmailCampaignsParser.parseCampaigns(xml);

        // The hidden campaign, with FrontEndDisplay false, is dropped, which leaves one.
        assertEquals(1, campaigns.size());
        assertEquals("Weekly ad", campaigns.get(0).getName());
        // DefaultOptIn true is exposed through isOptedIn.
        assertTrue(campaigns.get(0).isOptedIn());
    }

    /**
     * Builds one campaign element with every child field; only the name, visibility, opt-in and
     * sort vary, and the other fields hold fixed filler text.
     */
    private static String campaign(String name, String shown, String optIn, String sort) {
        return "<a:EmailCampaign><a:Name>" + name + "</a:Name><a:FrontEndDisplay>" + shown
                + "</a:FrontEndDisplay><a:DefaultOptIn>" + optIn + "</a:DefaultOptIn><a:Description>d</a:Description>"
                + "<a:DisplayName>n</a:DisplayName><a:EditDisplay>false</a:EditDisplay>"
                + "<a:RegistrationDisplay>false</a:RegistrationDisplay><a:Sort>" + sort + "</a:Sort></a:EmailCampaign>";
    }
}
