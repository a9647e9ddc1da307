/*
 * Holds the process-wide settings and shared state as public mutable static fields, with no
 * accessors or locking in this class. Most string fields start as empty strings, the numeric ids
 * start at -1, and object references start as null.
 */
package com.bravalio.platform.android;

import android.app.Activity;

import com.bravalio.platform.android.google.utils.GooglePlayPayHelper;
import com.bravalio.platform.android.helper.DocumentObject;
import com.bravalio.platform.android.login.model.XinydUser;

import java.util.ArrayList;

public class Constant {
    public final static String XYD_SDK_VERSION = "2.190601.1";
    public static Activity activity;
    /**
     * Stays -1 until some code assigns a real id, so -1 can be read as "not set".
     */
    public static int gameID = -1;
    public static String language = "en_EN";
    public static String clientID = "";
    public static String clientSecret = "";
    public static String packageName;
    public static String mode;
    public static boolean isDebugMode = false;
    public static String channel = "";
    public static String deviceID = "";
    public static boolean isFirstInstall = false;
    public static String attributeLang = "";
    public static String fbAppID = "";

    /**
     * The four URL fields below start as null, not empty, so code that reads them before
     * assignment gets null.
     */
    public static String platformURL;
    public static String payPlatformURL;
    public static String backupPlatformURL;
    public static String rootPlatformURL;
    public static String gameDomain = "";

    public static String base64EncodedPublicKey = "";
    public static String googlePaymentID = "";
    public static String googlePaymentCurrency = "";


    public static boolean isNeedFbPurchaseAmountTracking = false;

    public static String miroendURL = "";
    public static String lineChannelID = "";
    public static String twitterAppKey = "";
    public static String twitterAppSecret = "";

    public static String resPackageName;

    /**
     * Starts as a fresh instance rather than null, so reads before login still get an object.
     */
    public static XinydUser currentUser = new XinydUser();

    public static String channelID = "";
    public static String purchaseExtra = "";

    /**
     * Plain ArrayList, so any thread that changes it needs its own locking.
     */
    public static ArrayList<GooglePlayPayHelper> googlePlayPayHelpers = new ArrayList<>();

    public static XinydInterface.onCloseMafiaForumActivityListener onCloseMafiaForumActivityListener = null;
    public static XinydInterface.onCloseHelperActivityListener onCloseHelperActivityListener = null;

    public static String helperTargetTiele = "";
    /**
     * -1 means no target.
     */
    public static int helperTargetId = -1;

    public static DocumentObject targetDocumentObject = null;

    public static XinydInterface.onXinydLoginListener mOnXinydLoginListener = null;

}
