/*
 * Stores a received coupon notification as a Realm record. fromCoupon copies an SDK Coupon
 * together with the recipe id, title and message into a new unmanaged model. It turns the coupon's
 * claim time into the Date returned by getLocalUpdatedAt, falling back to the current time when no
 * claim time is given. Unlike the content model, it needs no Realm handle because it creates no
 * nested Realm objects. setAsOpened later clears neverOpened and writes the record by primary key.
 */
package com.jalvezo.appdemo.db.models;

import com.jalvezo.appdemo.interfaces.OpenNotificationInterface;
import com.jalvezo.appdemo.interfaces.OrderableNotificationInterface;

import io.realm.Realm;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.annotations.RealmClass;

import it.near.sdk.Reactions.Coupon.Coupon;

import java.util.Date;

import org.joda.time.DateTime;

@RealmClass
public class CouponNotificationModel extends RealmObject
    implements OpenNotificationInterface, OrderableNotificationInterface {
  @PrimaryKey private String primary_key;
  private String id;
  /**
   * Claim time of the coupon, or the time the model was built when no claim time is known.
   */
  private Date localUpdatedAt;
  private String name;
  private String description;
  private String value;
  /**
   * Expiry and redemption times stay as the strings received from the coupon, unparsed.
   */
  private String expires_at;
  private String icon;
  //////////// Notification data
  private String notificationTitle;
  private String notificationMessage;
  //////////// Coupon data
  private String serialCode;
  private String redeemed_at;
  private boolean neverOpened;
  //////////// Recipe id
  private String recipeId;

  public String getPrimary_key() {
    return primary_key;
  }

  public void setPrimary_key(String primary_key) {
    this.primary_key = primary_key;
  }

  public String getId() {
    return id;
  }

  public void setId(String id) {
    this.id = id;
  }

  @Override public Date getLocalUpdatedAt() {
    return localUpdatedAt;
  }

  public void setLocalUpdatedAt(Date localUpdatedAt) {
    this.localUpdatedAt = localUpdatedAt;
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public String getDescription() {
    return description;
  }

  public void setDescription(String description) {
    this.description = description;
  }

  public String getValue() {
    return value;
  }

  public void setValue(String value) {
    this.value = value;
  }

  public String getExpires_at() {
    return expires_at;
  }

  public void setExpires_at(String expires_at) {
    this.expires_at = expires_at;
  }

  public String getIcon() {
    return icon;
  }

  public void setIcon(String icon) {
    this.icon = icon;
  }

  public String getNotificationTitle() {
    return notificationTitle;
  }

  public void setNotificationTitle(String notificationTitle) {
    this.notificationTitle = notificationTitle;
  }

  public String getNotificationMessage() {
    return notificationMessage;
  }

  public void setNotificationMessage(String notificationMessage) {
    this.notificationMessage = notificationMessage;
  }

  public String getSerialCode() {
    return serialCode;
  }

  public void setSerialCode(String serialCode) {
    this.serialCode = serialCode;
  }

  public String getRedeemed_at() {
    return redeemed_at;
  }

  public void setRedeemed_at(String redeemed_at) {
    this.redeemed_at = redeemed_at;
  }

  public boolean getNeverOpened() {
    return neverOpened;
  }

  public void setNeverOpened(boolean neverOpened) {
    this.neverOpened = neverOpened;
  }

  public String getRecipeId() {
    return recipeId;
  }

  public void setRecipeId(String recipeId) {
    this.recipeId = recipeId;
  }

  public static CouponNotificationModel fromCoupon(Coupon couponNotification,
      String recipeId, String notificationTitle, String notificationMessage) {
    CouponNotificationModel model = new CouponNotificationModel();
    // The coupon id followed by the millisecond clock, so coupon "abc" built at clock value 42
    // gets "abc42"; storing the same coupon twice yields two rows.
    model.setPrimary_key(couponNotification.getId() + String.valueOf(System.currentTimeMillis()));
    model.setId(couponNotification.getId());
    model.setLocalUpdatedAt(getDateFromString(couponNotification.getClaimedAt()));
    model.setNeverOpened(true);
    model.setName(couponNotification.getName());
    model.setDescription(couponNotification.getDescription());
    model.setValue(couponNotification.getValue());
    model.setExpires_at(couponNotification.getExpires_at());
    // An empty string, not null, marks a coupon without an icon set.
    model.setIcon(couponNotification.getIconSet() != null ? couponNotification.getIconSet().getSmallSize() : "");
    model.setNotificationTitle(notificationTitle);
    model.setNotificationMessage(notificationMessage);
    model.setSerialCode(couponNotification.getSerial());
    model.setRedeemed_at(couponNotification.getRedeemedAt());
    model.setRecipeId(recipeId);
    return model;
  }

  /**
   * Parses with Joda-Time's DateTime string constructor, which accepts ISO 8601 text and throws
   * IllegalArgumentException for text it cannot parse; null or "" yields the current time instead.
   */
  private static Date getDateFromString(String dateString) {
    Date date;
    if (dateString != null && !dateString.equals("")) {
      DateTime dateTime = new DateTime(dateString);
      date = dateTime.toDate();
    } else {
      date = new Date();
    }
    return date;
  }

  @Override public void setAsOpened(Realm mRealm) {
    mRealm.executeTransaction(new Realm.Transaction() {
      @Override
      public void execute(Realm realm) {
        // Changed inside the transaction because managed objects can only be modified in one;
        // copyToRealmOrUpdate then replaces the stored row that has the same primary key.
        setNeverOpened(false);
        realm.copyToRealmOrUpdate(CouponNotificationModel.this);
      }
    });
  }
}
