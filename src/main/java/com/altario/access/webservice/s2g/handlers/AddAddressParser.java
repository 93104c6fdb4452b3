/*
 * Parses the XML reply to an add-address request and reports through UserDelegate.onAddressSaved.
 * handleResponse records the HTTP status and, on 200, SAX-parses the body. startElement and
 * endElement then gather the text of each Id element and copy it onto the Address given to the
 * constructor. Any other status, or a parse exception, reports null with the status.
 */
package com.altario.access.webservice.s2g.handlers;

import com.altario.CircularData.s2g.data.Address;
import com.altario.access.webservice.XMLParser;
import com.altario.access.webservice.s2g.callback.UserDelegate;

import javax.xml.parsers.FactoryConfigurationError;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class AddAddressParser extends XMLParser {
    private UserDelegate delegate;
    private Address address;
    /**
     * Stays -1 until handleResponse runs, so an onFailure call before that reports -1.
     */
    private int statusCode = -1;

    private final String idTag = "Id";



    public AddAddressParser(UserDelegate delegate, Address address) {
        super();
        this.delegate = delegate;
        this.address = address;
    }

    @Override
    public void handleResponse(HttpResponse response) {
        statusCode = response.getStatusLine().getStatusCode();

        if (statusCode == 200) {
            HttpEntity httpEntity = response.getEntity();
            // A 200 with no entity ends here without any callback.
            if (httpEntity != null) {
                try {
                    super.parseEntity(httpEntity);
                } catch (IllegalStateException e) {
                    onFailure();
                    e.printStackTrace();
                } catch (ParserConfigurationException e) {
                    onFailure();
                    e.printStackTrace();
                } catch (SAXException e) {
                    onFailure();
                    e.printStackTrace();
                } catch (FactoryConfigurationError e) {
                    onFailure();
                    e.printStackTrace();
                }
            }
        } else {
            delegate.onAddressSaved(null, statusCode);
        }
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) {
        // Only Id is tracked. collecting is set here and cleared in endElement, and it marks the
        // span whose text is read back from accumulatedText; that text is reset so nothing earlier
        // carries over.
        if (localName.equals(idTag)) {
            collecting = true;
            accumulatedText = "";
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName) {
        if (localName.equals(idTag)) {
            collecting = false;
            // The Id text is stored as the address id. The callback fires at each closing Id, so a
            // reply with two Id elements calls onAddressSaved twice.
            address.setAddressId(accumulatedText);
            delegate.onAddressSaved(address, statusCode);
        }

    }

    @Override
    public void onFailure() {
        // Called from the catch blocks in the 200 branch, so the status passed here is 200 and the
        // null address marks the failure.
        delegate.onAddressSaved(null, statusCode);
    }
}
