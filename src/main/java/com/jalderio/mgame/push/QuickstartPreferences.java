/*
 * Shared keys: two flag names in the default preferences, the local broadcast action sent when
 * registration ends, and a push token key.
 */
package com.jalderio.mgame.push;

public class QuickstartPreferences {

    public static final String SHOWED_GCM_ERROR = "ShowGCMError";
    public static final String SENT_TOKEN_TO_SERVER = "sentTokenToServer";
    public static final String REGISTRATION_COMPLETE = "registrationComplete";

    public static final String PUSH_TOKEN = "pushtoken";
}
