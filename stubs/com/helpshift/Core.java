/*
 * Stand-in for the Helpshift SDK (com.helpshift, not served here): install, login and language state,
 * kept in memory. Install refuses empty credentials.
 */
package com.helpshift;

import android.app.Application;

import com.helpshift.exceptions.InstallException;

public final class Core {
    /** The support API that Core.init is given. */
    public interface ApiProvider {
    }

    public static ApiProvider provider;
    public static boolean installed;
    public static String apiKey;
    public static String domainName;
    public static String appId;
    public static InstallConfig installConfig;
    public static HelpshiftUser user;
    public static String language;

    private Core() {
    }

    public static void reset() {
        provider = null;
        installed = false;
        apiKey = domainName = appId = language = null;
        installConfig = null;
        user = null;
    }

    public static void init(ApiProvider apiProvider) {
        provider = apiProvider;
    }

    /**
     * The application argument is ignored here, unlike the real SDK, which sets itself up with it;
     * this stub only stores the credentials and config and sets installed.
     */
    public static void install(Application application, String key, String domain, String id, InstallConfig config) throws InstallException {
        if (provider == null || key == null || key.isEmpty() || domain == null || domain.isEmpty() || id == null || id.isEmpty()) {
            throw new InstallException("install needs init and non-empty api key, domain name and app id");
        }
        apiKey = key;
        domainName = domain;
        appId = id;
        installConfig = config;
        installed = true;
    }

    public static void login(HelpshiftUser helpshiftUser) {
        user = helpshiftUser;
    }

    public static void logout() {
        user = null;
    }

    public static void setSDKLanguage(String languageCode) {
        language = languageCode;
    }
}
