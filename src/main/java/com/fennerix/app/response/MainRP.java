/*
 * Holds app-wide configuration read from JSON: the connect endpoint, ad unit IDs and switches,
 * update details, share and policy text, an ad click count and four product IDs. Gson fills the
 * fields. Getters return them raw, except the ad switches, which string comparison turns into
 * booleans. Message, the banner, video and native ad IDs, the upload instruction and live_app have
 * no getter in this class.
 */
package com.fennerix.app.response;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class MainRP implements Serializable {

    @SerializedName("status")
    private String status;

    @SerializedName("message")
    private String message;

    @SerializedName("connect_api")
    private String connect_api;

    @SerializedName("admob_inter_ad")
    private String admob_inter_ad;

    @SerializedName("admob_banner_ad")
    private String admob_banner_ad;

    @SerializedName("admob_video_ad")
    private String admob_video_ad;

    @SerializedName("admob_native_id")
    private String admob_native_id;

    /**
     * Kept as a string so that "0", "1" and anything else can be told apart, which hasValidAdsFlag
     * relies on.
     */
    @SerializedName("ads_enabled")
    private String adsEnabled;

    @SerializedName("reward_ads_enabled")
    private String rewardAdsEnabled;

    @SerializedName("ip_page")
    private String ip_page;

    /**
     * A primitive int, so a missing key leaves 0 rather than null; callers comparing versions will
     * see 0.
     */
    @SerializedName("app_new_version")
    private int app_new_version;

    @SerializedName("app_update_desc")
    private String app_update_desc;

    @SerializedName("app_redirect_url")
    private String app_redirect_url;

    @SerializedName("app_update_status")
    private String app_update_status;

    @SerializedName("cancel_update_status")
    private String cancel_update_status;

    @SerializedName("share_title")
    private String share_title;

    @SerializedName("upload_instruction")
    private String upload_instruction;

    @SerializedName("privacy_policy")
    private String privacy_policy;

    /**
     * Also a primitive int, so it defaults to 0 when the key is absent.
     */
    @SerializedName("ad_click")
    private int ad_click;

    @SerializedName("product_id_one")
    private String product_id_one;

    @SerializedName("product_id_two")
    private String product_id_two;

    @SerializedName("product_id_three")
    private String product_id_three;

    @SerializedName("product_id_four")
    private String product_id_four;

    @SerializedName("live_app")
    private String live_app;

    /**
     * A missing key leaves false, so verification reads as not ready by default.
     */
    @SerializedName("billing_verification_ready")
    private boolean billingVerificationReady;

    public final String getStatus() {
        return status;
    }

    public final String getConnectApi() {
        return connect_api;
    }

    public final String getAdmobInterAd() {
        return admob_inter_ad;
    }

    /**
     * Only "1" turns ads on, so a missing or malformed flag gives false.
     */
    public final boolean isAdsEnabled() {
        return "1".equals(adsEnabled);
    }

    /**
     * True only for exactly "0" or "1". Null or "yes" gives false, which lets callers spot a bad
     * flag before trusting isAdsEnabled.
     */
    public final boolean hasValidAdsFlag() {
        return "0".equals(adsEnabled) || "1".equals(adsEnabled);
    }

    /**
     * Uses the same rule as isAdsEnabled: only "1" counts, and anything else, including null,
     * gives false.
     */
    public final boolean isRewardAdsEnabled() {
        return "1".equals(rewardAdsEnabled);
    }

    public final String getIpPage() {
        return ip_page;
    }

    public final int getAppNewVersion() {
        return app_new_version;
    }

    public final String getAppUpdateDesc() {
        return app_update_desc;
    }

    public final String getAppRedirectUrl() {
        return app_redirect_url;
    }

    public final String getAppUpdateStatus() {
        return app_update_status;
    }

    public final String getCancelUpdateStatus() {
        return cancel_update_status;
    }

    public final String getShareTitle() {
        return share_title;
    }

    public final String getPrivacyPolicy() {
        return privacy_policy;
    }

    public final int getAdClick() {
        return ad_click;
    }

    public final String getProductIdOne() {
        return product_id_one;
    }

    public final String getProductIdTwo() {
        return product_id_two;
    }

    public final String getProductIdThree() {
        return product_id_three;
    }

    public final String getProductIdFour() {
        return product_id_four;
    }

    public final boolean isBillingVerificationReady() {
        return billingVerificationReady;
    }

    /** Link opened once after a connection when link_status is on. */
    @SerializedName("link_status")
    private String link_status;

    @SerializedName("link_url")
    private String link_url;

    public final String getLinkStatus() {
        return link_status;
    }

    public final String getLinkUrl() {
        return link_url;
    }
}
