package com.altario.s2g.activities;

import com.altario.CircularConfiguration.ConfigurationManager;
import com.altario.logging.LoggerEventId;

import java.util.HashMap;

/**
 * The Lotame browse event of the manage orders page, sent with the chain id.
 */
class OrderListing$1 extends HashMap<String, Object> {

    final OrderListing listing;

    OrderListing$1(OrderListing listing) {
        this.listing = listing;
        put("KeyEventId", LoggerEventId.LOTAME_BROWSE_APP);
        put("KeyLotameScreenName", "/mcom/ManageOrders/");
        put("KeyLotameChainId", ConfigurationManager.getInstance().getRetailerProperty("ChainID"));
    }
}
