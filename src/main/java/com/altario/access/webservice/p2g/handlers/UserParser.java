/*
 * Turns XML account payloads into User objects and pulls error details out of service replies,
 * using DOM helpers inherited from GenericParser. parseUser reads a full profile, and
 * parseUserResponse reads only id, first name, email and the first reported error. parseErrors and
 * parseError turn error elements into UserError objects carrying Code and Description. Each entry
 * point parses its own string and returns null when no document or root element results, so calls
 * share no state.
 */
package com.altario.access.webservice.p2g.handlers;

import com.altario.CircularData.p2g.data.User;
import com.altario.CircularData.p2g.data.UserError;
import com.altario.access.webservice.GenericParser;
import com.altario.util.DataUtils;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class UserParser extends GenericParser {

  public static User parseUser(String xml) {
    Document document = parseDocument(xml);
    if (document == null) {
      return null;
    }
    Element rootElement = document.getDocumentElement();

    if (rootElement == null) {
      return null;
    } else {
      User user = new User();

      user.setFirstName(getNodeText(findChildElement(rootElement, "FirstName")));
      user.setLastName(getChildText(rootElement, "LastName"));
      user.setFsn(getChildText(rootElement, "FSN"));
      user.setCustomerAdGuid(getChildText(rootElement, "CustomerAdGuid"));
      // Boolean.valueOf yields true only for the text "true" in any letter case; a missing or
      // other value such as "yes" yields false.
      user.setAcceptTerms(Boolean.valueOf(getChildText(rootElement, "AcceptTerms")));

      Element phoneElement = findChildElement(rootElement, "PhoneNumbers");
      user.setHomePhone(getChildText(phoneElement, "Home"));
      user.setWorkPhone(getChildText(phoneElement, "Work"));
      user.setMobilePhone(getChildText(phoneElement, "Mobile"));

      Element addressesElement = findChildElement(rootElement, "Addresses");
      Element shippingElement = findChildElement(addressesElement, "Shipping");
      String zipcode = getChildText(shippingElement, "ZipCode");
      String state = getChildText(shippingElement, "State");
      String city = getChildText(shippingElement, "City");
      String address1 = getChildText(shippingElement, "Address1");
      String address2 = getChildText(shippingElement, "Address2");

      // fall back to the billing address for each blank shipping field
      Element billingElement = findChildElement(addressesElement, "Billing");
      // Each field falls back on its own, so the result can mix sources: shipping City
      // "Springfield" with a blank shipping ZipCode and billing ZipCode "12345" gives city
      // Springfield and zip 12345.
      zipcode = DataUtils.isBlank(zipcode) ? getChildText(billingElement, "ZipCode") : zipcode;
      state = DataUtils.isBlank(state) ? getChildText(billingElement, "State") : state;
      address1 = DataUtils.isBlank(address1) ? getChildText(billingElement, "Address1") : address1;
      address2 = DataUtils.isBlank(address2) ? getChildText(billingElement, "Address2") : address2;
      city = DataUtils.isBlank(city) ? getChildText(billingElement, "City") : city;
      user.setZipCode(zipcode);
      user.setCity(city);
      user.setState(state);
      user.setAddress1(address1);
      user.setAddress2(address2);

      Element storeElement = findChildElement(rootElement, "PreferredStore");
      user.setPreferredStoreId(getChildText(storeElement, "Id"));

      return user;
    }
  }

  public static User parseUserResponse(String xml) {
    Document document = parseDocument(xml);

    if (document == null) {
      return null;
    } else {
      Element rootElement = document.getDocumentElement();

      if (rootElement == null) {
        return null;
      }

      User user = new User();

      Element userIdEl = findChildElement(rootElement, "Id");
      Element emailEl = findChildElement(rootElement, "Email");
      Element firstNameEl = findChildElement(rootElement, "FirstName");
      Element errorsEl = findChildElement(rootElement, "Messages");

      // Each field is set only when its element exists; absent ones keep whatever a new User
      // holds.
      if (userIdEl != null) {
        user.setId(getNodeText(userIdEl));
      }

      if (firstNameEl != null) {
        user.setFirstName(getNodeText(firstNameEl));
      }

      if (emailEl != null) {
        user.setEmail(getNodeText(emailEl));
      }

      // Without a Messages element the root itself is scanned, so every element child of the root,
      // Id and Email included, becomes a UserError.
      List<UserError> errors = parseErrors(errorsEl != null ? errorsEl : rootElement);

      // Only the first error is stored on the user; later ones are dropped, and an empty list
      // leaves the error unset.
      if (!errors.isEmpty()) {
        UserError error = errors.get(0);
        user.setError(error);
      }
      return user;
    }
  }

  /**
   * Builds one UserError per child element of el, in document order. An element with no children
   * gives an empty list. el must not be null.
   */
  public static List<UserError> parseErrors(Element el) {
    List<UserError> errors = new ArrayList<UserError>();
    NodeList list = el.getChildNodes();

    for (int i = 0; i < list.getLength(); i++) {
      // getChildNodes also returns whitespace text and comment nodes from indented XML; skipping
      // them keeps those from becoming empty UserErrors.
      if (!(list.item(i) instanceof Element)) {
        continue;
      }
      Element child = (Element) list.item(i);
      UserError error = parseError(child);
      errors.add(error);
    }
    return errors;
  }

  public static UserError parseError(Element el) {
    UserError error = new UserError();
    error.setCode(getChildText(el, "Code"));
    error.setDescription(getChildText(el, "Description"));
    return error;
  }

  public static String parseErrorMessage(String xml) {
    // A blank string is rejected before any parsing; a null result also covers unparseable XML, a
    // missing root or a missing Message element.
    if (!DataUtils.isBlank(xml)) {
      Document document = parseDocument(xml);
      if (document == null) {
        return null;
      }
      Element rootElement = document.getDocumentElement();
      if (rootElement == null) {
        return null;
      }

      Element messageElement = findChildElement(rootElement, "Message");
      if (messageElement != null) {
        return getChildText(messageElement, "Description");
      }
    }
    return null;
  }
}
