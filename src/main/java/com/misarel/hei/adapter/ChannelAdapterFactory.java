/*
 * Creates and caches one ChannelAdapterBase per configured channel by instantiating the class
 * names read from the assets config. The first getChannelAdapter call builds the map once the
 * builder has an application. Each class is created with its no-argument constructor and given its
 * role by ChannelAdapterBase.add.
 */
package com.misarel.hei.adapter;

import android.app.Application;
import android.text.TextUtils;

import com.misarel.hei.android.HeSDKBuilder;
import com.misarel.hei.android.utils.HeLog;
import com.misarel.hei.android.utils.PropertiesUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Builds each channel named in gsp_channel_names from its adapter classes, listed comma-separated
 * under gsp_class_names_&lt;channel&gt; in the assets config, once the builder has been created.
 */
public class ChannelAdapterFactory {
    private static ChannelAdapterFactory instance;
    private final Map<String, ChannelAdapterBase> adapters = new HashMap<>();
    private boolean built = false;

    public static ChannelAdapterFactory getInstance() {
        if (instance == null) {
            instance = new ChannelAdapterFactory();
        }
        return instance;
    }

    /** The channel's adapters, or null for a name that is not configured. */
    public synchronized ChannelAdapterBase getChannelAdapter(String channelName) {
        // A call made before the builder has an application leaves built false, so a later call
        // tries again.
        if (!built) {
            build();
        }
        return channelName == null ? null : adapters.get(channelName);
    }

    private void build() {
        Application app = HeSDKBuilder.getInstance().getApplication();
        if (app == null) {
            return;
        }
        // Set before the loop runs, so a channel whose classes fail to load is not retried; only
        // the log shows the failure.
        built = true;
        for (String channel : HeSDKBuilder.getInstance().getSdkLibs()) {
            String classNames = PropertiesUtils.getInstance().getBasicConfigValueFromAssets(app, "gsp_class_names_" + channel);
            if (TextUtils.isEmpty(classNames)) {
                HeLog.e("ChannelAdapterFactory: no adapter classes for channel " + channel);
                continue;
            }
            ChannelAdapterBase channelAdapter = new ChannelAdapterBase(channel);
            // Names are trimmed, so "a.Acc, a.Pay" works. A later class in the same role replaces
            // an earlier one.
            for (String className : classNames.split(",")) {
                try {
                    channelAdapter.add(Class.forName(className.trim()).newInstance());
                } catch (Exception e) {
                    HeLog.e("ChannelAdapterFactory", "cannot create " + className, e);
                }
            }
            // The channel is stored even if none of its classes could be created; its getters then
            // return null.
            adapters.put(channel, channelAdapter);
        }
    }
}
