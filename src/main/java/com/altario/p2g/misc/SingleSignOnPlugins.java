package com.altario.p2g.misc;

import com.altario.p2g.gui.misc.SocialSignOnPlugin;

import java.util.List;

/**
 * The social sign-on providers this app offers.
 */
public interface SingleSignOnPlugins {

    List<SocialSignOnPlugin> getPlugins();

    /**
     * @param name a provider name, as SocialSignOnPlugin.getName gives it
     * @return the plugin of that name, or null when it is not offered
     */
    SocialSignOnPlugin findPlugin(String name);
}
