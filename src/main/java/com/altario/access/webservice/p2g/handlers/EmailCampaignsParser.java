/*
 * Turns an XML response into EmailCampaign objects and keeps only campaigns marked for front-end
 * display. Each element child of the root is one campaign, and its fields come from child elements
 * with the "a:" prefix, read by exact tag name through getChildText.
 */
package com.altario.access.webservice.p2g.handlers;

import com.altario.CircularData.p2g.data.EmailCampaign;
import com.altario.access.webservice.GenericParser;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Parser for email campaigns
 *
 */
public class EmailCampaignsParser extends GenericParser {

    /**
     * Method for parsing xml returned from server
     *
     * @param responseBody xml with content of email campaigns
     * @return parsed email campaigns
     */
    public static List<EmailCampaign> parseCampaigns(String responseBody) {
        Document document;

        document = parseDocument(responseBody);
        if (document == null)
            return null;

        Element documentElement = document.getDocumentElement();
        if (documentElement == null)
            return null;

        NodeList campaignsList = documentElement.getChildNodes();

        // If no campaign is marked for display, the result is an empty list; null comes back only
        // when the body cannot be parsed or has no root.
        List<EmailCampaign> campaigns = new ArrayList<EmailCampaign>();

        // Children that are not elements, such as whitespace text nodes between campaigns, are
        // skipped.
        for (int i = 0; i < campaignsList.getLength(); i++) {
            if (!(campaignsList.item(i) instanceof Element))
                continue;
            Element xmlCampaign = (Element) campaignsList.item(i);
            // Only the exact text "true" keeps a campaign, so "True" or a blank flag filters it
            // out.
            if (getChildText(xmlCampaign, "a:FrontEndDisplay").equals("true")) {
                EmailCampaign campaign = new EmailCampaign();

                campaign.setName(getChildText(xmlCampaign, "a:Name"));
                // parseBoolean yields true only for "true" in any case; every other value,
                // including empty, gives false.
                campaign.setOptedIn(Boolean.parseBoolean(getChildText(xmlCampaign, "a:DefaultOptIn")));
                campaign.setDescription(getChildText(xmlCampaign, "a:Description"));
                campaign.setDisplayName(getChildText(xmlCampaign, "a:DisplayName"));
                campaign.setEditDisplay(Boolean.parseBoolean(getChildText(xmlCampaign, "a:EditDisplay")));
                campaign.setRegistrationDisplay(Boolean.parseBoolean(getChildText(xmlCampaign, "a:RegistrationDisplay")));
                // A Sort value that is not an integer throws NumberFormatException, ending the
                // whole parse rather than skipping the campaign.
                campaign.setSort(Integer.parseInt(getChildText(xmlCampaign, "a:Sort")));

                campaigns.add(campaign);
            }
        }

        return campaigns;
    }

}
