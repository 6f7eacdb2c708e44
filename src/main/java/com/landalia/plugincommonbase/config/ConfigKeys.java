package com.landalia.plugincommonbase.config;

public class ConfigKeys {
    /**
     * Preference key of the ad config fetched from the cloud.
     */
    public static final String AD_CONFIG_KEY = "KEY_AD_CONFIG";
}
