/*
 * Turns XML responses into Club objects in two passes. parseClubs builds a new list of clubs, each
 * with its groups and each group with its form elements, all read from XML attributes.
 * mergeEnrollment later lays a second response over that same list, setting enrollment status and
 * date, element values and element descriptions. The merge expects the list in the order
 * parseClubs produced, because it pairs entries by position before checking ids. Any numeric
 * attribute that is missing or not a number makes Integer.parseInt throw NumberFormatException,
 * which neither method catches.
 */
package com.altario.access.webservice.p2g.handlers;

import com.altario.CircularData.p2g.data.Club;
import com.altario.CircularData.p2g.data.ClubGroup;
import com.altario.CircularData.p2g.data.ClubGroupElement;
import com.altario.access.webservice.GenericParser;
import com.altario.util.DataUtils;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ClubsDOMParser extends GenericParser {
    /**
     * Expects root, then club, then group, then element nesting. Child nodes that are not elements
     * (such as indentation whitespace between tags) are skipped at each level. Returns null when
     * the body cannot be parsed or the document has no root element.
     */
    public static List<Club> parseClubs(String xmlStr) {
        Document doc;

        doc = parseDocument(xmlStr);
        if (doc == null)
            return null;

        Element documentElement = doc.getDocumentElement();
        if (documentElement == null)
            return null;

        NodeList clubsList = documentElement.getChildNodes();

        List<Club> clubs = new ArrayList<Club>();

        // Each element child of the root becomes one Club, in document order; that order is what
        // mergeEnrollment later relies on.
        for (int i = 0; i < clubsList.getLength(); i++) {
            if (!(clubsList.item(i) instanceof Element))
                continue;
            Element xmlClub = (Element) clubsList.item(i);
            Club club = new Club();

            // DOM getAttribute returns an empty string for a missing attribute, so a club without
            // Id or SortOrder makes parseInt throw and fails the whole call instead of skipping
            // that club.
            club.setClubId(Integer.parseInt(xmlClub.getAttribute("Id")));
            club.setName(xmlClub.getAttribute("Name"));
            club.setDescription(xmlClub.getAttribute("ClubInfo"));
            // This holds the raw DefaultEnrolledOnRegistration text; mergeEnrollment may overwrite
            // it with "Enrolled" or "NotEnrolled".
            club.setEnrollmentStatus(xmlClub.getAttribute("DefaultEnrolledOnRegistration"));
            club.setSortOrder(Integer.parseInt(xmlClub.getAttribute("SortOrder")));

            NodeList groupsList = xmlClub.getChildNodes();
            List<ClubGroup> groups = new ArrayList<ClubGroup>();

            for (int j = 0; j < groupsList.getLength(); j++) {
                if (!(groupsList.item(j) instanceof Element))
                    continue;
                Element xmlGroup = (Element) groupsList.item(j);
                ClubGroup group = new ClubGroup();

                group.setGroupId(Integer.parseInt(xmlGroup.getAttribute("Id")));
                group.setOrientation(xmlGroup.getAttribute("Orientation"));
                group.setDisplayOrder(Integer.parseInt(xmlGroup.getAttribute("SortOrder")));
                // MinOccurs and MaxOccurs become the group's selection bounds, and both must be
                // integers.
                group.setMinSelections(Integer.parseInt(xmlGroup.getAttribute("MinOccurs")));
                group.setMaxSelections(Integer.parseInt(xmlGroup.getAttribute("MaxOccurs")));
                group.setLabel(xmlGroup.getAttribute("Name"));

                NodeList elementsList = xmlGroup.getChildNodes();
                List<ClubGroupElement> elements = new ArrayList<ClubGroupElement>();

                for (int k = 0; k < elementsList.getLength(); k++) {
                    if (!(elementsList.item(k) instanceof Element))
                        continue;
                    Element xmlElement = (Element) elementsList.item(k);
                    ClubGroupElement element = new ClubGroupElement();

                    element.setElementId(Integer.parseInt(xmlElement.getAttribute("Id")));
                    element.setTypeName(xmlElement.getAttribute("Type"));
                    // Boolean.parseBoolean is true only for "true", ignoring case, so a missing
                    // Required attribute gives false.
                    element.setRequired(Boolean.parseBoolean(xmlElement.getAttribute("Required")));
                    element.setName(xmlElement.getAttribute("Name"));
                    element.setSortOrder(Integer.parseInt(xmlElement.getAttribute("SortOrder")));
                    element.setRegex(xmlElement.getAttribute("RegEx"));
                    element.setRegexFailMessage(xmlElement.getAttribute("RegExFailMessage"));
                    element.setValue(xmlElement.getAttribute("DefaultValue"));
                    element.setPlaceholder(xmlElement.getAttribute("Placeholder"));
                    // A blank limit leaves the floor unset, and a decimal limit keeps only the
                    // text before the first dot: "12.75" splits into "12" and "75", giving 12.
                    if (!DataUtils.isBlank(xmlElement.getAttribute("FloorLimit"))) {
                        element.setFloorLimit(Integer.parseInt(xmlElement.getAttribute("FloorLimit").split("\\.")[0]));
                    }

                    // The ceiling uses the same rule: "250.0" gives 250, and a blank value leaves
                    // the ceiling unset.
                    if (!DataUtils.isBlank(xmlElement.getAttribute("CeilingLimit"))) {
                        element.setCeilingLimit(Integer.parseInt(xmlElement.getAttribute("CeilingLimit").split("\\.")[0]));
                    }

                    elements.add(element);
                }

                group.setElements(elements);


                groups.add(group);
            }

            club.setGroups(groups);

            clubs.add(club);
        }

        return clubs;
    }

    /**
     * Matches the response to clubs by position, not by id: the i-th child element is compared
     * with clubs.get(i), and groups and elements the same way; non-element nodes are skipped.
     * Entries whose ids differ at the same index are skipped. A response with more entries than
     * the list throws IndexOutOfBoundsException. The passed list is changed in place and returned.
     */
    public static List<Club> mergeEnrollment(List<Club> clubs, String xmlStr) throws Throwable {
        Document doc;

        doc = parseDocument(xmlStr);

        Element documentElement = doc.getDocumentElement();
        if (documentElement == null)
            return null;

        NodeList enrollmentList = documentElement.getChildNodes();

        // If the first child node is named Errors, nothing is merged: the Description attribute of
        // its first child becomes the message of the thrown Throwable.
        if (enrollmentList.item(0).getNodeName().equals("Errors")) {
            Element xmlEnrollment = (Element) enrollmentList.item(0).getFirstChild();
            throw new Throwable(xmlEnrollment.getAttribute("Description"));
        }

        // clubIndex advances only on element children, so the n-th element, not the n-th node, is
        // paired with clubs.get(n).
        for (int i = 0, clubIndex = 0; i < enrollmentList.getLength(); i++) {
            if (!(enrollmentList.item(i) instanceof Element))
                continue;
            Element xmlEnrollment = (Element) enrollmentList.item(i);
            Club club = clubs.get(clubIndex++);

            // When the ids differ, this club is left unchanged, but the index has already moved
            // on, so the pairing does not realign.
            if (club.getClubId() == Integer.parseInt(xmlEnrollment.getAttribute("Id"))) {
                // An enrollment code of 2 keeps the status parseClubs set. Otherwise IsEnrolled
                // decides, compared as exactly "true", so "True" counts as not enrolled.
                if (club.getEnrollmentCode() != 2) {
                    if (xmlEnrollment.getAttribute("IsEnrolled").equals("true")) {
                        club.setEnrollmentStatus("Enrolled");
                        // DateEnrolled is copied only for enrolled clubs; a NotEnrolled result
                        // leaves any earlier date in place.
                        club.setDateEnrolled(xmlEnrollment.getAttribute("DateEnrolled"));
                    } else {
                        club.setEnrollmentStatus("NotEnrolled");
                    }
                }

                // With an enrollment code of 0, group and element results are ignored.
                if (club.getEnrollmentCode() != 0) {
                    NodeList groupsList = xmlEnrollment.getChildNodes();
                    List<ClubGroup> groups = club.getGroups();

                    for (int j = 0, groupIndex = 0; j < groupsList.getLength(); j++) {
                        if (!(groupsList.item(j) instanceof Element))
                            continue;
                        Element xmlGroup = (Element) groupsList.item(j);
                        ClubGroup group = groups.get(groupIndex++);

                        if (group.getGroupId() == Integer.parseInt(xmlGroup.getAttribute("Id"))) {
                            // Element results are read from the children of the group's first
                            // child node, so that wrapper must be the first node, with no
                            // whitespace text before it.
                            NodeList elementResultsList = xmlGroup.getChildNodes().item(0).getChildNodes();
                            List<ClubGroupElement> elements = group.getElements();

                            for (int k = 0, elementIndex = 0; k < elementResultsList.getLength(); k++) {
                                if (!(elementResultsList.item(k) instanceof Element))
                                    continue;
                                Element xmlElement = (Element) elementResultsList.item(k);
                                ClubGroupElement element = elements.get(elementIndex++);

                                // Elements are paired by position like clubs and groups, and an id
                                // mismatch leaves that element unchanged.
                                if (element.getElementId() == Integer.parseInt(xmlElement.getAttribute("Id"))) {
                                    // An element child holds a nested pattern whose Description
                                    // sits two levels down. Otherwise the node's whole text
                                    // becomes the value.
                                    if (xmlElement.getChildNodes().item(0) instanceof Element) {
                                        Element xmlPattern = (Element) xmlElement.getFirstChild().getFirstChild();
                                        element.setDescription(xmlPattern.getAttribute("Description"));
                                    } else {
                                        // getTextContent joins the text of every descendant, so
                                        // nested text ends up in the value.
                                        element.setValue(xmlElement.getTextContent());
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // This is the same list object that was passed in, now modified.
        return clubs;
    }
}
