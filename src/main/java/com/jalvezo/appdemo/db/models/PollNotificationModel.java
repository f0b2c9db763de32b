/*
 * Stores a received poll notification, with its question and two choices, as a Realm record.
 * fromPoll copies an SDK Poll plus the recipe id, title and message into a new unmanaged model,
 * stamped with the current time and marked never opened. It creates no Realm objects itself, so it
 * needs no transaction. setAsOpened later clears the flag and writes the record back by primary
 * key.
 */
package com.jalvezo.appdemo.db.models;

import com.jalvezo.appdemo.interfaces.OpenNotificationInterface;
import com.jalvezo.appdemo.interfaces.OrderableNotificationInterface;

import io.realm.Realm;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.annotations.RealmClass;

import it.near.sdk.Reactions.Poll.Poll;

import java.util.Date;

@RealmClass
public class PollNotificationModel extends RealmObject
    implements OpenNotificationInterface, OrderableNotificationInterface {
  @PrimaryKey private String primary_key;
  private String id;
  /**
   * Local creation time as a Date, set by fromPoll; the poll's own update time is kept separately
   * as the raw string in updatedAt.
   */
  private Date localUpdatedAt;
  private String updatedAt;

  private String question;
  /**
   * Only two answer choices are stored, and fromPoll copies just choice 1 and choice 2 from the
   * poll.
   */
  private String choice_1;
  private String choice_2;

  //////////// Notification data
  private String notificationTitle;
  private String notificationMessage;
  private boolean neverOpened;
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

  public void setUpdatedAt(String updated_at) {
    this.updatedAt = updated_at;
  }

  public String getUpdatedAt() {
    return updatedAt;
  }

  public String getQuestion() {
    return question;
  }

  public void setQuestion(String question) {
    this.question = question;
  }

  public String getChoice_1() {
    return choice_1;
  }

  public void setChoice_1(String choice_1) {
    this.choice_1 = choice_1;
  }

  public String getChoice_2() {
    return choice_2;
  }

  public void setChoice_2(String choice_2) {
    this.choice_2 = choice_2;
  }

  public String getRecipeId() {
    return recipeId;
  }

  public void setRecipeId(String recipeId) {
    this.recipeId = recipeId;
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

  public boolean getNeverOpened() {
    return neverOpened;
  }

  public void setNeverOpened(boolean neverOpened) {
    this.neverOpened = neverOpened;
  }

  public static PollNotificationModel fromPoll(Poll pollNotification, String recipeId,
      String notificationTitle, String notificationMessage) {
    PollNotificationModel pollNotificationModel = new PollNotificationModel();
    // Keyed by the millisecond clock alone, so unlike the coupon key it carries no poll id; for
    // example, clock value 42 gives key "42".
    pollNotificationModel.setPrimary_key(String.valueOf(System.currentTimeMillis()));
    pollNotificationModel.setId(pollNotification.getId());
    pollNotificationModel.setLocalUpdatedAt(new Date());
    // New polls start unopened; only setAsOpened clears the flag.
    pollNotificationModel.setNeverOpened(true);
    pollNotificationModel.setUpdatedAt(pollNotification.getUpdated_at());
    pollNotificationModel.setQuestion(pollNotification.getQuestion());
    pollNotificationModel.setChoice_1(pollNotification.getChoice_1());
    pollNotificationModel.setChoice_2(pollNotification.getChoice_2());
    pollNotificationModel.setRecipeId(recipeId);
    pollNotificationModel.setNotificationTitle(notificationTitle);
    pollNotificationModel.setNotificationMessage(notificationMessage);
    return pollNotificationModel;
  }

  @Override public void setAsOpened(Realm mRealm) {
    mRealm.executeTransaction(new Realm.Transaction() {
      @Override
      public void execute(Realm realm) {
        // As in the other notification models, the flag changes inside the transaction, and
        // copyToRealmOrUpdate stores it, replacing the row with the same primary key.
        setNeverOpened(false);
        realm.copyToRealmOrUpdate(PollNotificationModel.this);
      }
    });
  }
}
