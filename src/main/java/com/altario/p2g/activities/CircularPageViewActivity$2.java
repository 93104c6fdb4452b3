package com.altario.p2g.activities;

import com.altario.CircularConfiguration.ConfigurationManager;
import com.altario.logging.LoggerEventId;

import java.util.HashMap;

/**
 * Event map logged on every resume. The screen name equals the page-view path logged next to it.
 */
class CircularPageViewActivity$2 extends HashMap<String, Object> {


    CircularPageViewActivity$2(CircularPageViewActivity activity) {
                super();
        this.activity = activity;
        put("KeyEventId", LoggerEventId.LOTAME_BROWSE_APP);
        put("KeyLotameScreenName", "/planning/circular/");
        put("KeyLotameChainId", ConfigurationManager.getInstance().getRetailerProperty("ChainID"));
    }

    final CircularPageViewActivity activity;


}
