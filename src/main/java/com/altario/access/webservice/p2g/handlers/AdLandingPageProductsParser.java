package com.altario.access.webservice.p2g.handlers;

import com.altario.CircularData.p2g.data.FeaturedProduct;
import com.altario.access.webservice.XMLParser;
import com.altario.access.webservice.p2g.callback.AdsDelegate;

import java.util.ArrayList;

import javax.xml.parsers.FactoryConfigurationError;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/*
 * Xml parser for returning a list of products for an ad
 */

public class AdLandingPageProductsParser extends XMLParser
{

    // Members
    private AdsDelegate delegate;  
    /**
     * Filled in document order and never cleared, so each instance serves only one response.
     */
    private ArrayList<FeaturedProduct> products;
    private FeaturedProduct currentProduct;
    /**
     * Stays -1 until parseResponse runs, and it is passed to every delegate call.
     */
    private int statusCode;

    public AdLandingPageProductsParser(AdsDelegate adsDelegate)
    {
        super();
        
        statusCode = -1;
        delegate = adsDelegate;
        products = new ArrayList<FeaturedProduct>();
    }

    /**
     * A non-200 status reports null with the error flag false. A parse exception reports null with
     * the flag true. A 200 with no entity makes no delegate call at all.
     */
    @Override
    public void handleResponse(HttpResponse response)
    {
        // Get the Response Code
        statusCode = response.getStatusLine().getStatusCode();

        if (statusCode == HttpStatus.SC_OK)
        {
            // Get the XML Document
            HttpEntity entity = response.getEntity();
            
            // Parse the entity
            if (entity != null)
            {
                try
                {
                    super.parseEntity(entity);
                }
                catch (IllegalStateException exception)
                {
                    /** Notify a failure occurred */
                    onFailure();
                    
                    // Display the error
                    exception.printStackTrace();
                }
                catch (ParserConfigurationException exception)
                {
                    /** Notify a failure occurred */
                    onFailure();
                    
                    // Display the error
                    exception.printStackTrace();
                }
                catch (SAXException exception)
                {
                    /** Notify a failure occurred */
                    onFailure();
                    
                    // Display the error
                    exception.printStackTrace();
                }
                catch (NumberFormatException exception)
                {
                    /** Notify a failure occurred */
                    onFailure();
                    
                    // Display the error
                    exception.printStackTrace();
                }
                catch (FactoryConfigurationError exception)
                {
                    /** Notify a failure occurred */
                    onFailure();
                    
                    // Display the error
                    exception.printStackTrace();
                }
            }
        }
        else
        {
            /** Inform the delegate about the failure */
            delegate.onProductsReceived(null, statusCode, false);
        }
    }

    /**
     * The only path that passes true as the third argument.
     */
    @Override
    public void onFailure()
    {
        /** Inform an error occurred */
        delegate.onProductsReceived(null, statusCode, true);
    }
    
    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes)
    {
        // Every product from this parser gets source "ShoppingApp" and item type 5. Field elements
        // that appear before the first Product would find currentProduct still null.
        if (localName.equals("Product"))
        {
            // Create a new Product object
            currentProduct = new FeaturedProduct();

            // Set the source
            currentProduct.setSource("ShoppingApp");
            currentProduct.setItemType(5);

        }
        else if (localName.equals("Id") ||
                localName.equals("Brand") ||
                localName.equals("Name") ||
                localName.equals("Description") ||
                localName.equals("CategoryId") ||
                localName.equals("SImage") ||
                localName.equals("LImage"))
        {
            // Set the collecting flag
            collecting = true;

            // Reset the accumulated text
            accumulatedText = "";
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName)
    {
        if (localName.equals("Product"))
        {
            // Add this product to the collection
            products.add(currentProduct);

        }
        else if (localName.equals("Id"))
        {
            collecting = false;
            // Long.parseLong throws NumberFormatException on empty or non-numeric text, which
            // handleResponse reports as a failure.
            currentProduct.setProductId(Long.parseLong(accumulatedText));

        }
        else if (localName.equals("Brand"))
        {
            collecting = false;
            currentProduct.setBrand(accumulatedText);

        }
        else if (localName.equals("Name"))
        {
            collecting = false;
            currentProduct.setName(accumulatedText);

        }
        else if (localName.equals("Description"))
        {
            collecting = false;
            currentProduct.setDescription(accumulatedText);

        }
        else if (localName.equals("CategoryId"))
        {
            collecting = false;
            currentProduct.setCategoryId(Long.parseLong(accumulatedText));

        }
        else if (localName.equals("SImage"))
        {
            collecting = false;
            currentProduct.setSmallImageUrl(accumulatedText);

        }
        else if (localName.equals("LImage"))
        {
            collecting = false;
            currentProduct.setLargeImageUrl(accumulatedText);

        }
    }

    /**
     * On success the full list is delivered once, with the error flag false.
     */
    @Override
    public void endDocument()
    {
        /** Inform the delegate */
        delegate.onProductsReceived(products, statusCode, false);
    }
}
