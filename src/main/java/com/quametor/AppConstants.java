/*
 * Supplies fixed app strings: the developer name, that developer's store page, a privacy policy
 * page and an apps-by label, plus a mutable default title. Because getDeveloperName returns a
 * constant, the store lookup resolves to the same case on every call.
 */
package com.quametor;

public final class AppConstants {
    public static String defaultTitle = "";

    // the store page follows the built-in developer name, not the argument
    public static String getDeveloperStoreUrl(String appName) {
        switch (getDeveloperName()) {
            case "BLUEHARBOR":
                return "https://play.google.com/store/apps/dev?id=YOUR_DEVELOPER_ID_1";
            case "SILVERBROOK":
                return "https://play.google.com/store/apps/dev?id=YOUR_DEVELOPER_ID_4";
            case "REDMAPLE":
                return "https://play.google.com/store/apps/dev?id=YOUR_DEVELOPER_ID_3";
            case "NORTHWIND":
                return "https://play.google.com/store/apps/dev?id=YOUR_DEVELOPER_ID_2";
            // Any name without a matching case gives null, so callers of the store lookup must be
            // ready for a missing page.
            default:
                return null;
        }
    }

    public static String getDeveloperName() {
        return "NORTHWIND";
    }

    public static String getPrivacyPolicyUrl() {
        return "https://sites.google.com/view/northwind/home/privacy-policy";
    }

    public static String getAppsByLabel() {
        return "APPS BY NORTHWIND";
    }
}
