/*
 * Feeds AdLandingPageProductsParser hand-built HTTP responses and reads its outcome through
 * AdsDelegate, which the test class implements itself. onProductsReceived stores the product list,
 * the status code and the failed flag in fields that the assertions read afterwards. The response
 * helper wraps a status and a UTF-8 body in a BasicHttpResponse, so no network is involved.
 */
package com.altario.access.webservice.p2g.handlers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.altario.CircularData.p2g.data.FeaturedProduct;
import com.altario.access.webservice.p2g.callback.AdsDelegate;

import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHttpResponse;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdLandingPageProductsParserTest implements AdsDelegate {

    private ArrayList<FeaturedProduct> products;
    private int code;
    private boolean failed;

    @Override
    public void onProductsReceived(ArrayList<FeaturedProduct> products, int responseCode, boolean failed) {
        this.products = products;
        this.code = responseCode;
        this.failed = failed;
    }

    @Test
    public void readsTheProductsOfTheAd() throws Exception {
        new AdLandingPageProductsParser(this).parseResponse(response(200,
                "<Products><Product><Id>123</Id><Brand>Acme</Brand><Name>Cola</Name><Description>2 l</Description>"
                        + "<CategoryId>5</CategoryId><SImage>s.png</SImage><LImage>l.png</LImage></Product>"
                        + "<Product><Id>124</Id><Name>Chips</Name><CategoryId>6</CategoryId></Product></Products>"));

        assertEquals(200, code);
        assertEquals(2, products.size());
        // The Id 123 comes back as a long product id. The second product, which has fewer
        // elements, still counts toward the size of two.
        assertEquals(123L, products.get(0).getProductId());
        assertEquals("Cola", products.get(0).getName());
    }

    @Test
    public void reportsAnAdThatIsNotFound() throws Exception {
        new AdLandingPageProductsParser(this).parseResponse(response(404, ""));

        // A 404 with an empty body reports the code, no product list and failed as false, so "not
        // found" stays distinct from a failure.
        assertEquals(404, code);
        assertNull(products);
        assertFalse(failed);
    }

    private static HttpResponse response(int status, String body) throws Exception {
        // Only the status code and the body differ between the tests; the reason phrase stays
        // empty.
        HttpResponse response = new BasicHttpResponse(HttpVersion.HTTP_1_1, status, "");
        response.setEntity(new StringEntity(body, "UTF-8"));
        return response;
    }
}
