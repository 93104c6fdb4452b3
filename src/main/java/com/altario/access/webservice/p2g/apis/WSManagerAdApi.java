/*
 * Builds the ad-products URL from the configured ads service base, a store ID and an ad campaign
 * ID. It passes that URL and the AdApiKey value to WebServiceManager's get. The caller's delegate
 * is wrapped in an AdLandingPageProductsParser inside a WSHandler, so the response reaches the
 * delegate through that parser.
 */
package com.altario.access.webservice.p2g.apis;

import com.altario.CircularConfiguration.ConfigurationManager;
import com.altario.access.webservice.WSHandler;
import com.altario.access.webservice.WebServiceManager;
import com.altario.access.webservice.p2g.callback.AdsDelegate;
import com.altario.access.webservice.p2g.handlers.AdLandingPageProductsParser;
import com.altario.util.DataUtils;

public final class WSManagerAdApi {

    private static WSManagerAdApi instance;

    public static WSManagerAdApi getInstance() {
        if(instance == null){
            instance = new WSManagerAdApi();
        }
        return instance;
    }

    /**
     * Only adCampaignId goes through DataUtils.urlEncode, while storeID is appended as given;
     * "products/" is appended directly, so the path is well formed only when the configured
     * AdsServiceURL ends with a slash.
     */
    public void fetchAdProducts(AdsDelegate completionHandler, String storeID, String adCampaignId) {
        StringBuilder urlBuilder = new StringBuilder(ConfigurationManager.getInstance().getAppProperty("AdsServiceURL"));
        urlBuilder.append("products/storeid/").append(storeID).append("/acid/").append(DataUtils.urlEncode(adCampaignId));

        WSHandler ServiceHandler = new WSHandler(new AdLandingPageProductsParser(completionHandler));

        WebServiceManager.getInstance().get(urlBuilder.toString(), ConfigurationManager.getInstance().getWsProperty("AdApiKey"), null, ServiceHandler);
    }
}
