/*
 * Reads coupon lists from XML into Coupon objects and pulls a single formatted value out of
 * another response. parseCoupons finds the Coupons child under the root and builds one Coupon from
 * each of its element children, using GenericParser's findChildElement and getChildText for every
 * field. getValueFormatted reads one child text directly under the root.
 */
package com.altario.access.webservice.p2g.handlers;

import android.text.Html;

import com.altario.CircularData.p2g.data.Coupon;
import com.altario.access.webservice.GenericParser;
import com.altario.util.DateFormatUtils;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class CouponsListParser extends GenericParser {
    public static List<Coupon> parseCoupons(String xmlString) {
        // The timestamp is expected as a date, a literal T, then time with no zone or fraction; kk
        // is the 1–24 hour field.
        final String DATE_TIME_FORMAT = "yyyy-MM-dd'T'kk:mm:ss";

        Document doc = parseDocument(xmlString);

        Element rootNode = null;
        if (doc != null) {
            rootNode = doc.getDocumentElement();
        }

        // The method returns this list even when no Coupons node is found, so callers get an empty
        // list rather than null.
        List<Coupon> coupons = new ArrayList<Coupon>();

        Element couponListNode = findChildElement(rootNode, "Coupons");
        NodeList couponNodes = null;
        if (couponListNode != null) {
            couponNodes = couponListNode.getChildNodes();
        }

        if (couponNodes != null) {
            for (int i = 0; i < couponNodes.getLength(); i++) {
                // Text nodes between coupons are skipped; only element children are read.
                if (!(couponNodes.item(i) instanceof Element)) {
                    continue;
                }
                Element couponListElement = (Element) couponNodes.item(i);

                // A failure while building one coupon is printed and only that coupon is dropped;
                // the remaining coupons still parse.
                try {
                    Coupon currentCoupon = new Coupon();
                    currentCoupon.setId(getChildText(couponListElement, "Id"));
                    // Every coupon from this response gets type 0 and source "DigitalCoupons".
                    currentCoupon.setType(0);
                    currentCoupon.setSource("DigitalCoupons");
                    currentCoupon.setBrand(getChildText(couponListElement, "Brand"));
                    currentCoupon.setDetails(getChildText(couponListElement, "Description"));
                    currentCoupon.setDisclaimer(getChildText(couponListElement, "Disclaimer"));
                    currentCoupon.setImageUrl(getChildText(couponListElement, "Image"));
                    // The IsRemovable text is stored unchanged as a string.
                    String barcode = getChildText(couponListElement, "IsRemovable");
                    currentCoupon.setRemovable(barcode);
                    // Html.fromHtml strips tags and decodes entities, so "Buy &amp; Save" becomes
                    // "Buy & Save".
                    currentCoupon.setName(Html.fromHtml(getChildText(couponListElement, "Name")).toString());
                    String imgFileName = getChildText(couponListElement, "State");
                    currentCoupon.setState(imgFileName);
                    currentCoupon.setSummary(getChildText(couponListElement, "Summary"));
                    currentCoupon.setTarget(getChildText(couponListElement, "Target"));
                    currentCoupon.setValue(getChildText(couponListElement, "Value"));
                    currentCoupon.setVendor(getChildText(couponListElement, "Vendor"));
                    currentCoupon.setExpirationDate(DateFormatUtils.parseDate(getChildText(couponListElement, "ExpirationDate"), DATE_TIME_FORMAT));

                    // The Category child supplies both the brand name and the category id.
                    Element brandNode = findChildElement(couponListElement, "Category");
                    currentCoupon.setBrandName(getChildText(brandNode, "Name"));
                    // A missing or non-numeric category Id becomes 0 instead of dropping the
                    // coupon.
                    try {
                        currentCoupon.setCategoryId(Long.parseLong(getChildText(brandNode, "Id")));
                    } catch (Exception ex) {
                        currentCoupon.setCategoryId(0L);
                    }

                    coupons.add(currentCoupon);

                } catch (Exception ex) {
                    ex.printStackTrace();
                }

            }
        }
        return coupons;
    }

    /**
     * Parses a separate response and returns the text of the ValueFormatted child of its root.
     */
    public static String getValueFormatted(String xmlString) {
        Document doc = parseDocument(xmlString);

        Element rootNode = null;
        if (doc != null) {
            rootNode = doc.getDocumentElement();
        }

        return getChildText(rootNode, "ValueFormatted");
    }
}
