/*
 * Builds the list of sign-on plugins once, in the constructor, from app configuration; nothing in
 * this class changes it afterwards, and findPlugin searches it by name.
 */
package com.altario.p2g.misc;

import android.content.Context;

import com.altario.CircularConfiguration.ConfigurationManager;
import com.altario.p2g.gui.misc.FacebookSignOnPlugin;
import com.altario.p2g.gui.misc.SocialSignOnPlugin;
import com.altario.util.Bus;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

/**
 * Offers Facebook sign-in when the app property FacebookSignInPosition is positive.
 */
public class SingleSignOnPluginsImpl implements SingleSignOnPlugins {
    private final List<SocialSignOnPlugin> plugins = new ArrayList<>();

    @Inject
    public SingleSignOnPluginsImpl(Context context, ConfigurationManager configurationManager, Bus bus) {
        // When the property is not positive the list stays empty, so findPlugin always returns
        // null.
        if (configurationManager.isAppPropertyPositive("FacebookSignInPosition")) {
            plugins.add(new FacebookSignOnPlugin(context, bus));
        }
    }

    @Override
    public List<SocialSignOnPlugin> getPlugins() {
        // Returns the class's own list, not a copy.
        return plugins;
    }

    @Override
    public SocialSignOnPlugin findPlugin(String name) {
        for (SocialSignOnPlugin plugin : plugins) {
            // The first plugin whose name equals the argument wins; a null name matches none.
            if (plugin.getName().equals(name)) {
                return plugin;
            }
        }
        return null;
    }
}
