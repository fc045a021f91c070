/*
 * App-wide constants and shared static state: the API base URL, the request keys and method names
 * sent in every `info` payload, the status values compared with replies, store product ids and
 * billing periods, and the cached main configuration and premium flags.
 * Several names stand for one thing because callers use them; such aliases share one value.
 */
package com.fennerix.app.include;

import android.os.Environment;

import com.fennerix.app.response.MainRP;

public class AppConstant {

    /** Base URL of the app's API; ApiClient rebuilds its Retrofit instance when this changes. */
    public static String BASE_URL = "http://127.0.0.1:8750/";

    public static final String APP_NAME = "FenneRix";
    public static final String TAG = APP_NAME;
    public static final String LOG_TAG = TAG;
    public static final String logTag = TAG;

    // ---- Request keys ----
    /** Key holding the request's method name. */
    public static final String METHOD_NAME = "method";
    public static final String KEY_METHOD = METHOD_NAME;
    public static final String ACTION_KEY = METHOD_NAME;
    public static final String KEY_ACTION = METHOD_NAME;
    public static final String API_METHOD = METHOD_NAME;
    public static final String methodKey = METHOD_NAME;
    public static final String methodNameKey = METHOD_NAME;

    /** Key holding the profile (user) id. */
    public static final String USER_ID = "user_id";
    public static final String KEY_USER_ID = USER_ID;
    public static final String USER_ID_KEY = USER_ID;
    public static final String userIdKey = USER_ID;
    public static final String PROFILE_ID_KEY = USER_ID;

    public static final String KEY_MESSAGE = "message";
    public static final String CHAT_ID = "chat_id";
    public static final String CHAT_UID = "chat_uid";
    public static final String KEY_SERVER_ID = "server_id";
    public static final String KEY_DATE = "date";
    public static final String productIdKey = "product_id";
    public static final String purchaseTokenKey = "purchase_token";
    public static final String productTypeKey = "product_type";

    // ---- Method names ----
    public static final String mainMethod = "appSplash";
    public static final String updateCheckMethod = "updateCheck";
    public static final String METHOD_CONFIG = "appConfig";
    public static final String API_RATE_PROMPT = "ratePrompt";
    public static final String METHOD_LOGIN = "login";
    public static final String METHOD_REGISTER = "register";
    public static final String ACTION_GOOGLE_LOGIN = "googleLogin";
    public static final String FORGOT_PASSWORD_METHOD = "forgotPassword";
    public static final String METHOD_RESET_PASSWORD = "resetPassword";
    public static final String METHOD_PROFILE = "getProfile";
    public static final String PASSWORD_UPDATE = "updatePassword";
    public static final String EMAIL_UPDATE = "updateEmail";
    /** The credential updates whose reply carries a fresh token (password change). */
    public static final String METHOD_UPDATE_CREDENTIALS = PASSWORD_UPDATE;
    public static final String DELETE_ACCOUNT = "deleteAccount";
    public static final String METHOD_CHAT_LIST = "getChat";
    public static final String METHOD_SEND_MESSAGE = "sendMessage";
    public static final String SEND_MESSAGE = METHOD_SEND_MESSAGE;
    public static final String METHOD_SEND_IMAGE = "sendImage";
    public static final String METHOD_DELETE_CHAT = "deleteChat";
    public static final String METHOD_SERVER_LIST = "getServers";
    public static final String METHOD_CONNECTION_LOG = "connectionLog";
    public static final String METHOD_MORE_APPS = "moreApps";
    public static final String ACTION_MORE_APPS = METHOD_MORE_APPS;
    public static final String ACTION_INSTALL_APP = "installApp";
    public static final String ACTION_REFERRAL_INFO = "referralInfo";
    public static final String ACTION_REFERRAL_CLAIM = "referralClaim";
    public static final String ACTION_REDEEM_CODE = "redeemCode";
    public static final String ACTION_DEVICE_SESSIONS = "deviceSessions";
    public static final String ACTION_REVOKE_DEVICE = "revokeDevice";
    public static final String API_GET_SETTINGS = "getSettings";
    public static final String API_SAVE_SETTINGS = "saveSettings";
    public static final String SESSION_START = "sessionStart";
    public static final String POPUP_EVENT = "popupEvent";
    public static final String paymentMethodName = "verifyPurchase";

    // ---- Status values ----
    /** Success / "on" value of status fields and flags in replies. */
    public static final String SUCCESS = "1";
    public static final String STATUS_SUCCESS = SUCCESS;
    public static final String statusOn = SUCCESS;
    public static final String TRUE_VALUE = SUCCESS;
    public static final String PREMIUM = SUCCESS;

    /** Profile id of a guest (no account): the profile id preference's default. */
    public static final String EMPTY = "";
    public static final String GUEST_ID = EMPTY;
    public static final String DEFAULT_USER_ID = EMPTY;
    /** Profile id of the app owner's account. */
    public static final String RESTRICTED_PROFILE_ID = "1";

    public static final String SERVER_TYPE_VLESS = "vless";

    // ---- Build switches ----
    public static final boolean WEB_BUILD = false;
    public static final boolean ACCOUNT_FEATURES_ENABLED = true;

    // ---- Store products and billing periods ----
    public static final String M1 = "pack_1_month";
    public static final String M6 = "pack_6_months";
    public static final String M12 = "pack_12_months";
    public static final String Y1 = "pack_1_year";
    public static final String FIRST_PACK_PERIOD = M1;
    public static final String SECOND_PACK_PERIOD = M6;
    public static final String THIRD_PACK_PERIOD = M12;
    public static final String FOURTH_PACK_PERIOD = Y1;
    public static final String FIRST_PERIOD = "P1M";
    public static final String SECOND_PERIOD = "P6M";
    public static final String THIRD_PERIOD = "P1Y";
    public static final String FIRST_PERIOD_LABEL = "1 Month";
    public static final String SECOND_PERIOD_LABEL = "6 Months";
    public static final String THIRD_PERIOD_LABEL = "1 Year";
    public static final String OTHER_PERIOD_LABEL = "Subscription";

    /** Billing messages that are not shown in a status text. */
    public static final String RESULT_SILENT = "";
    public static final String NO_STATUS_TEXT = RESULT_SILENT;
    public static final String billingReadyMessage = RESULT_SILENT;
    public static final String restoreSuccessMessage = RESULT_SILENT;
    public static final String billingResultMsg = "billingResult";

    // ---- Look ----
    public static final String textColor = "#1A1D22";
    public static final String linkColor = "#FF5722";
    public static final String FOLDER_PATH =
            Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/" + APP_NAME + "/";

    // ---- Shared state ----
    /** Main configuration reply (appSplash), cached for the whole process. */
    public static MainRP mainRP;

    public static boolean isPremium = false;
    public static boolean isBackendPremium = false;
    public static final boolean forcePremium = false;
    public static boolean noAds = false;

    public static int serverClickCount = 0;
}
