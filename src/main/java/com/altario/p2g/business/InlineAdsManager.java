/*
 * Holds the inline ad placement settings, read from the app configuration once, when the lazily
 * created single instance is built, so later configuration changes are not picked up.
 */
package com.altario.p2g.business;

import com.altario.CircularConfiguration.ConfigurationManager;
import com.altario.util.DataUtils;

public class InlineAdsManager
{
    private static InlineAdsManager instance ;

    private int startPosition = DataUtils.parseIntSafe(ConfigurationManager.getInstance().getAppProperty("InLineAdStart"));
    private int repeatInterval = DataUtils.parseIntSafe(ConfigurationManager.getInstance().getAppProperty("InLineAdRepeat"));
    private int limit = 1000;
    public static InlineAdsManager getInstance(){
        if(instance == null){
            instance = new InlineAdsManager();
        }
        return instance;
    }

    private InlineAdsManager(){}

    public int getRepeatInterval() {
        return repeatInterval;
    }
    public int getStartPosition() {
        return startPosition;
    }
    public int getLimit() {
        return limit;
    }

    public boolean isEnabled(){
        // Ads are on only for a positive start position, so a start of 0 or below disables them.
        return startPosition > 0;
    }
}
