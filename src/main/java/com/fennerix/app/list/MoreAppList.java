/*
 * Describes one promoted app entry with a reward in days and a claim flag. Gson fills it from the
 * annotated keys, or the constructor builds it directly. The getters for package name, reward days
 * and signature replace null with a default. markClaimed changes the only flag that isClaimed
 * reads.
 */
package com.fennerix.app.list;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class MoreAppList implements Serializable {

  @SerializedName("id")
  private final int id;

  @SerializedName("name")
  private final String name;

  @SerializedName("image")
  private final String image;

  @SerializedName("package_name")
  private String packageName;

  @SerializedName("reward_days")
  private String rewardDays;

  @SerializedName("link")
  private final String link;

  @SerializedName("claimed")
  private String claimed;

  @SerializedName("signature")
  private String signature;

  public MoreAppList(int id, String image, String link, String name, String packageName, String rewardDays, String claimed, String signature) {
      this.id = id;
      this.image = image;
      this.link = link;
      this.name = name;
      this.packageName = packageName;
      this.rewardDays = rewardDays;
      this.claimed = claimed;
      this.signature = signature;
  }

  public final String getName() {
      return this.name;
  }

  public final String getImage() {
      return this.image;
  }

  public final String getLink() {
      return this.link;
  }

  /**
   * Returns an empty string rather than null, so callers can compare it without a null check.
   */
  public final String getPackageName() {
      String str = this.packageName;
      return str == null ? "" : str;
  }

  /**
   * Defaults to "0" when the key is absent; the value is still a string that callers must parse
   * themselves.
   */
  public final String getRewardDays() {
      String str = this.rewardDays;
      return str == null ? "0" : str;
  }

  /**
   * Only the exact string "1" counts as claimed, so null, "0" or "true" all give false.
   */
  public final boolean isClaimed() {
      return "1".equals(this.claimed);
  }

  public final String getSignature() {
      String str = this.signature;
      return str == null ? "" : str;
  }

  /**
   * Changes only this object in memory and sets the same "1" that isClaimed tests.
   */
  public final void markClaimed() {
      this.claimed = "1";
  }

}
