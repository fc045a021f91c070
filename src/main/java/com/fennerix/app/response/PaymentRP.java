/*
 * Holds a purchase verification reply and decides whether premium is active for a given user.
 * isPremiumActive combines the server flags with the expiry that getPremiumExpiryMillis parses.
 * Any expiry that cannot be read counts as already past.
 */
package com.fennerix.app.response;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

public class PaymentRP implements Serializable {

      @SerializedName("status")
      private String status;

      @SerializedName("message")
      private String message;

      @SerializedName("purchase_verified")
      private boolean purchaseVerified;

      @SerializedName("entitlement")
      private String entitlement;

      @SerializedName("premium_expiry")
      private String premiumExpiry;

      @SerializedName("user_id")
      private String verifiedUserId;

      @SerializedName("renewal_cancelled")
      private boolean renewalCancelled;

      /**
       * Accepts only the exact UTC form, as in 2030-01-15T08:30:00Z. The regex rejects other
       * shapes, and non-lenient parsing rejects values it cannot resolve, such as month 13; both
       * cases return 0.
       */
      public final long getPremiumExpiryMillis() {
          try {
              String premiumExpiry = this.premiumExpiry;
              if (premiumExpiry == null || !premiumExpiry.matches("\\d{4}-\\d{2}-\\d{2}T\\d{2}:\\d{2}:\\d{2}Z")) {
                  return 0L;
              }
              DateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
              simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
              simpleDateFormat.setLenient(false);
              return simpleDateFormat.parse(this.premiumExpiry).getTime();
          } catch (Exception ignored) {
              return 0L;
          }
      }

      /**
       * Every check must pass: a verified purchase, status "1", a non-empty userId equal to
       * user_id, entitlement "premium" and an expiry later than now. An expiry of 0 from a bad
       * date therefore always fails.
       */
      public final boolean isPremiumActive(String userId) {
          return this.purchaseVerified && "1".equals(this.status) && userId != null && !userId.isEmpty() && getPremiumExpiryMillis() > System.currentTimeMillis() && userId.equals(this.verifiedUserId) && "premium".equals(this.entitlement);
      }

      public final boolean isRenewalCancelled() {
          return this.renewalCancelled;
      }
}
