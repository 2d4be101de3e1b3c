package com.crashlytics.android;

/**
 * Stand-in for the Crashlytics crash-report kit, which no registry serves: it keeps the user it is
 * told of and reports nothing.
 */
public class Crashlytics {
    public static String userIdentifier;
    public static String userName;

    public static void setUserIdentifier(String identifier) {
        userIdentifier = identifier;
    }

    public static void setUserName(String name) {
        userName = name;
    }
}
