package com.misarel.hei.android.utils;

import android.content.Context;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

/**
 * Reads the SDK's settings from the properties file in the app's assets, loaded once.
 */
public class PropertiesUtils {
    private static final String CONFIG_FILE = "he_sdk_config.properties";
    private static PropertiesUtils instance;
    private Properties properties;

    public static PropertiesUtils getInstance() {
        if (instance == null) {
            instance = new PropertiesUtils();
        }
        return instance;
    }

    /** The trimmed value of key, or "" when the file or the key is missing. */
    public synchronized String getBasicConfigValueFromAssets(Context context, String key) {
        if (properties == null) {
            Properties loaded = new Properties();
            try (InputStream in = context.getAssets().open(CONFIG_FILE)) {
                loaded.load(new InputStreamReader(in, StandardCharsets.UTF_8));
            } catch (Exception e) {
                HeLog.e("PropertiesUtils", "cannot read " + CONFIG_FILE, e);
            }
            properties = loaded;
        }
        return properties.getProperty(key, "").trim();
    }
}
