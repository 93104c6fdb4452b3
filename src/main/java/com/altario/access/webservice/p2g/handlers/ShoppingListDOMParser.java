/*
 * Builds a ShoppingList from shopping-list XML by flattening three sections of the root into one
 * item list: Coupons, then Rewards, then ShoppingListItems, in that order whatever their order in
 * the document. Each section has its own parser: coupons become Coupon objects, rewards are split
 * into balance, benefit and points groups, and list items become FeaturedProduct or CircularItem
 * depending on their Source. Text fields that may carry markup go through Html.fromHtml and back
 * to plain strings. Dates are read only when non-blank, while most numeric ids and quantities are
 * parsed unconditionally, so a missing one throws and ends the parse.
 */
package com.altario.access.webservice.p2g.handlers;

import android.text.Html;

import com.altario.CircularData.p2g.data.CircularItem;
import com.altario.CircularData.p2g.data.Coupon;
import com.altario.CircularData.p2g.data.FeaturedProduct;
import com.altario.CircularData.p2g.data.PointValue;
import com.altario.CircularData.p2g.data.Reward;
import com.altario.CircularData.p2g.data.ShoppingList;
import com.altario.CircularData.p2g.data.ShoppingListItem;
import com.altario.access.webservice.GenericParser;
import com.altario.util.DataUtils;
import com.altario.util.DateFormatUtils;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ShoppingListDOMParser extends GenericParser {
	public static ShoppingList parseShoppingList(String xml) {
		ShoppingList shoppingList;
		
		// Null means the XML could not be turned into a document or has no root; a document
		// missing all three sections still yields a ShoppingList, just with an empty item list.
		Document doc = parseDocument(xml);
		if (doc == null)
			return null;
		Element root = doc.getDocumentElement();
		if (root == null) {
			shoppingList = null;
		} else {
		
			// Coupons are added first, rewards second and list items last, so the item list always
			// holds that fixed grouping.
			List<ShoppingListItem> itemList = new ArrayList<ShoppingListItem>();
			
			Element coupons = findChildElement(root, "Coupons");
			if(coupons != null && coupons.getChildNodes() != null) {
				itemList.addAll(parseCoupons(coupons));
			}
			
			Element rewards = findChildElement(root, "Rewards");
			if(rewards != null && rewards.getChildNodes() != null) {
				itemList.addAll(parseRewards(rewards));
			}
			
			Element items = findChildElement(root, "ShoppingListItems");
			if(items != null && items.getChildNodes() != null) {
				itemList.addAll(parseShoppingListItems(items));
			}
			
			shoppingList = new ShoppingList();
	        shoppingList.setItems(itemList);
		}
		
		return shoppingList;
	}
	
	public static List<ShoppingListItem> parseShoppingListItems(Element e) {
		List<ShoppingListItem> shoppingListItems = new ArrayList<ShoppingListItem>();
		
		NodeList items = e.getChildNodes();
		for (int i = 0; i < items.getLength(); i++) {
			if (!(items.item(i) instanceof Element))
				continue;
			Element item = (Element)items.item(i);
			// The comparison is exact and case-sensitive: only Source ShoppingApp gives a
			// FeaturedProduct, and every other value, for example shoppingapp, gives a
			// CircularItem.
			if (getChildText(item, "Source").equals("ShoppingApp"))
				shoppingListItems.add(parseFeaturedProduct(item));
			else
				shoppingListItems.add(parseCircularItem(item));
		}
		
		return shoppingListItems;
	}
	
	public static CircularItem parseCircularItem(Element e) {
		CircularItem circularItem = new CircularItem();
		
		circularItem.setSource(getChildText(e, "Source"));
		// Circular items always get quantity 2 (featured products get 5); the XML Quantity goes
		// into the amount.
		circularItem.setQuantity(2);
		
		circularItem.setId(getChildText(e, "Id"));
		// Quantity must be an integer; a blank or non-numeric value makes Integer.parseInt throw
		// NumberFormatException.
		circularItem.setAmount(Integer.parseInt(getChildText(e, "Quantity")));
		circularItem.setComments(getChildText(e, "Comments"));
		
		Element circular = findChildElement(e, "Circular");
		
		// With a Circular child the details come from it and the circular id is set; without one,
		// only name, category and category id are read from the item element itself and the
		// circular fields stay unset.
		if (circular != null) {
			circularItem.setCircularId(Long.parseLong(getChildText(circular, "Id")));
			// Title and Description go through DataUtils.stripCdata before Html.fromHtml, while
			// Brand goes only through Html.fromHtml; toString keeps the decoded text and drops any
			// formatting spans.
			circularItem.setName(Html.fromHtml(DataUtils.stripCdata(getChildText(circular, "Title"))).toString());
			circularItem.setCategory(Html.fromHtml(DataUtils.stripCdata(getChildText(circular, "Description"))).toString());
			circularItem.setCategoryId(Long.parseLong(getChildText(circular, "CategoryId")));
			circularItem.setThumbnailFile(getChildText(circular, "ThumbnailFile"));
			circularItem.setImageFile(getChildText(circular, "ImageFile"));
			circularItem.setBrand(Html.fromHtml(getChildText(circular, "Brand")).toString());
			circularItem.setPriceText(getChildText(circular, "PriceString"));
			// The description field receives the DisplayEndDateShort text; the category above
			// holds the Circular's Description.
			circularItem.setDescription(getChildText(circular, "DisplayEndDateShort"));
			circularItem.setInternationalEndDate(getChildText(circular, "InternationalEndDate"));
			// InternationalEndDate is kept as the raw string, and InternationalStartDate is parsed
			// with a pattern ending in a zone offset and without a blank check, unlike StartDate
			// below.
			circularItem.setInternationalStartDate(DateFormatUtils.parseDate(getChildText(circular, "InternationalStartDate"), "yyyy-MM-dd HH:mm:ss Z"));
			
			// StartDate is optional; when blank the start date stays unset.
			if(!DataUtils.isBlank(getChildText(circular, "StartDate"))){
				circularItem.setStartDate(DateFormatUtils.parseDate(getChildText(circular, "StartDate"), "yyyy-MM-dd'T'kk:mm:ss"));
			}
			
		} else {
			circularItem.setName(Html.fromHtml(getChildText(e, "Name")).toString());
			circularItem.setCategory(Html.fromHtml(getChildText(e, "Description")).toString());
			circularItem.setCategoryId(Long.parseLong(getChildText(e, "CategoryId")));
		}
		return circularItem;
	}
	
	public static FeaturedProduct parseFeaturedProduct(Element e) {
		FeaturedProduct featuredProduct = new FeaturedProduct();
		
		featuredProduct.setSource(getChildText(e, "Source"));
		// Featured products always get quantity 5; the XML Quantity goes into the amount.
		featuredProduct.setQuantity(5);
		
		featuredProduct.setId(getChildText(e, "Id"));
		featuredProduct.setAmount(Integer.parseInt(getChildText(e, "Quantity")));
		// CategoryId is read from the item element whether or not a Product child exists, and must
		// be numeric.
		featuredProduct.setCategoryId(Long.parseLong(getChildText(e, "CategoryId")));
		
		Element product = findChildElement(e, "Product");
		// Without a Product child, SizeText fills the size.
		if (product != null) {
			// Apart from the id, which must parse as a long, product fields are copied as strings,
			// so prices stay as text.
			featuredProduct.setProductId(Long.parseLong(getChildText(product, "Id")));
			featuredProduct.setSku(getChildText(product, "SKU"));
			featuredProduct.setBrand(Html.fromHtml(getChildText(product, "Brand")).toString());
			featuredProduct.setName(Html.fromHtml(getChildText(product, "Name")).toString());
			featuredProduct.setCategory(Html.fromHtml(getChildText(product, "Description")).toString());
			featuredProduct.setSize(getChildText(product, "Size"));
			featuredProduct.setPrice(getChildText(product, "Price"));
			featuredProduct.setPricePerUnit(getChildText(product, "UnitPrice"));
			featuredProduct.setRegularPrice(getChildText(product, "RegularPrice"));
			featuredProduct.setSmallImageUrl(getChildText(product, "SmallImageUri"));
			featuredProduct.setLargeImageUrl(getChildText(product, "LargeImageUri"));
		} else {
			featuredProduct.setName(Html.fromHtml(getChildText(e, "Name")).toString());
			featuredProduct.setSize(getChildText(e, "SizeText"));
			featuredProduct.setCategory(Html.fromHtml(getChildText(e, "Description")).toString());
		}
		
		return featuredProduct;
	}
	
	public static List<Coupon> parseCoupons(Element e) {
		List<Coupon> list = new ArrayList<Coupon>();
		NodeList children = e.getChildNodes();
		for (int i = 0; i < children.getLength(); i++) {
			// Only element children are parsed; whitespace text nodes between coupons are skipped.
			if (!(children.item(i) instanceof Element))
				continue;
			list.add(parseCoupon((Element)children.item(i)));
		}
		return list;
	}
	
	private static Coupon parseCoupon(Element e) {
		Coupon coupon = new Coupon();
		
		// Every coupon gets type 0 and the fixed source DigitalCoupons; neither comes from the
		// XML.
		coupon.setType(0);
		coupon.setSource("DigitalCoupons");
		coupon.setId(getChildText(e, "Id"));
		coupon.setBrand(Html.fromHtml(getChildText(e, "Brand")).toString());
        coupon.setState(getChildText(e, "State"));
        coupon.setName(Html.fromHtml(getChildText(e, "Name")).toString());
        coupon.setValue(getChildText(e, "Value"));
        coupon.setSummary(Html.fromHtml(getChildText(e, "Summary")).toString());
        coupon.setImageUrl(getChildText(e, "Image"));
        // IsRemovable is passed through as text, not converted to a boolean here.
        coupon.setRemovable(getChildText(e, "IsRemovable"));
        coupon.setDetails(Html.fromHtml(getChildText(e, "Description")).toString());
        
		// ExpirationDate is optional: a blank value leaves the date unset.
		if(!DataUtils.isBlank(getChildText(e, "ExpirationDate"))){
			coupon.setExpirationDate(DateFormatUtils.parseDate(getChildText(e, "ExpirationDate"), "yyyy-MM-dd'T'kk:mm:ss"));
		}
		
		// A missing CouponCategory leaves the category id untouched, while a present one whose Id
		// fails to parse, for any exception, falls back to 0 instead of failing the whole list.
		Element couponCategory = findChildElement(e, "CouponCategory");
		if(couponCategory != null){
			try {
				coupon.setCategoryId(Long.parseLong(getChildText(couponCategory, "Id")));
			} catch (Exception exception){
				coupon.setCategoryId(0L);
			}
		}
		
		return coupon;
	}
	
	/**
	 * Groups are read in the order Balances, Benefits, Points, each only when present, so every
	 * balance reward comes before any benefit or points reward.
	 */
	public static List<Reward> parseRewards(Element e) {
		List<Reward> list = new ArrayList<Reward>();
		
		Element balances = findChildElement(e, "Balances");
		Element benefits = findChildElement(e, "Benefits");
		Element points = findChildElement(e, "Points");
		
		if(balances != null && balances.getChildNodes() != null) {
			Element balancesElement = findChildElement(e, "Balances");
			list.addAll(parseBalanceRewards(balancesElement));
		}
		
		if(benefits != null && benefits.getChildNodes() != null) {
			Element benefitsElement = findChildElement(e, "Benefits");
			list.addAll(parseBenefitRewards(benefitsElement));
		}
		
		if(points != null && points.getChildNodes() != null) {
			Element pointsElement = findChildElement(e, "Points");
			list.addAll(parsePointRewards(pointsElement));
		}
		
		return list;
	}
	
	public static List<Reward> parseBalanceRewards(Element e) {
		// Each group's type goes into the reward's program type: 0 balance, 3 benefit, 1 points.
		int type = 0; // Balance
		List<Reward> list = new ArrayList<Reward>();
		NodeList children = e.getChildNodes();
		for (int i = 0; i < children.getLength(); i++) {
			if (!(children.item(i) instanceof Element))
				continue;
			list.add(parseReward((Element)children.item(i), type));
		}
		return list;
	}
	
	public static List<Reward> parseBenefitRewards(Element e) {
		int type = 3; // Benefit
		List<Reward> list = new ArrayList<Reward>();
		NodeList children = e.getChildNodes();
		for (int i = 0; i < children.getLength(); i++) {
			if (!(children.item(i) instanceof Element))
				continue;
			list.add(parseReward((Element)children.item(i), type));
		}
		return list;
	}
	
	public static List<Reward> parsePointRewards(Element e) {
		int type = 1; // Points
		List<Reward> list = new ArrayList<Reward>();
		NodeList children = e.getChildNodes();
		for (int i = 0; i < children.getLength(); i++) {
			if (!(children.item(i) instanceof Element))
				continue;
			list.add(parseReward((Element)children.item(i), type));
		}
		return list;
	}
	
	public static Reward parseReward(Element e, int type) {
		Reward reward = new Reward();
		// Reward type is always 1; the group type passed in goes into the program type.
		reward.setRewardType(1);
		reward.setProgramType(type);
		reward.setSource("Rewards");
        reward.setName(Html.fromHtml(getChildText(e, "Name")).toString());
        reward.setImageUrl(getChildText(e, "Image"));
        reward.setDetails(Html.fromHtml(getChildText(e, "Description")).toString());
        reward.setMessage(Html.fromHtml(getChildText(e, "Message")).toString());
        reward.setTextString(Html.fromHtml(getChildText(e, "TextString")).toString());
        reward.setProgramLink(getChildText(e, "ProgramLink"));
        reward.setLinkText(Html.fromHtml(getChildText(e, "ProgramLinkLabel")).toString());
        // CategoryID is spelled with a capital D here, unlike the CategoryId of list items, and a
        // blank or non-numeric value throws NumberFormatException.
        reward.setCategoryId(Integer.parseInt(getChildText(e, "CategoryID")));
		
		// Start and end dates are each optional and use the same pattern as coupon dates; a blank
		// value leaves the date unset.
		if(!DataUtils.isBlank(getChildText(e, "StartDate"))){
			reward.setStartDate(DateFormatUtils.parseDate(getChildText(e, "StartDate"), "yyyy-MM-dd'T'kk:mm:ss"));
		}
		
		if(!DataUtils.isBlank(getChildText(e, "EndDate"))){
			reward.setEndDate(DateFormatUtils.parseDate(getChildText(e, "EndDate"), "yyyy-MM-dd'T'kk:mm:ss"));
		}
		
		// Without a PointsValues child the points list is never set.
		if(findChildElement(e, "PointsValues") != null){
			Element pointsElement = findChildElement(e, "PointsValues");
			reward.setPoints(parsePointValues(pointsElement));
		}
		
		return reward;
	}
	
	/**
	 * Each element child of PointsValues becomes one PointValue, in document order.
	 */
	private static List<PointValue> parsePointValues(Element e) {
		List<PointValue> list = new ArrayList<PointValue>();
		NodeList children = e.getChildNodes();
		for (int i = 0; i < children.getLength(); i++) {
			if (!(children.item(i) instanceof Element))
				continue;
			list.add(parsePointValue((Element)children.item(i)));
		}
		return list;
	}
	
	private static PointValue parsePointValue(Element e) {
		PointValue point = new PointValue();
		
		// Both fields are optional: a blank Amount leaves the amount unset, and a present one is
		// parsed as a double, so 12.5 stays 12.5 rather than being truncated.
		if(!DataUtils.isBlank(getChildText(e, "Amount"))){
			point.setAmount(Double.parseDouble(getChildText(e, "Amount")));
		}
		
		if(!DataUtils.isBlank(getChildText(e, "Expires"))){
			point.setExpirationDate(DateFormatUtils.parseDate(getChildText(e, "Expires"), "yyyy-MM-dd'T'kk:mm:ss"));
		}
		
		return point;
	}
}
