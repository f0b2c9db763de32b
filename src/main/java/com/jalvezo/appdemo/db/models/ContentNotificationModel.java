/*
 * Stores a received content notification as a Realm record so it can be listed and reopened later.
 * fromContent copies an SDK Content plus the recipe id, title and message into a new unmanaged
 * model, and creates a Realm-managed RealmString for each big image link, so it must run inside a
 * write transaction. getNotificationPrimaryText picks the text to display, and isOnlyAVideo
 * decides whether the video is the only thing to show. setAsOpened clears the neverOpened flag and
 * writes the record back by its primary key.
 */
package com.jalvezo.appdemo.db.models;

import com.jalvezo.appdemo.interfaces.OpenNotificationInterface;
import com.jalvezo.appdemo.interfaces.OrderableNotificationInterface;

import io.realm.Realm;
import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.annotations.RealmClass;

import it.near.sdk.Reactions.Content.Content;
import it.near.sdk.Reactions.Content.ImageSet;

import java.util.Date;

@RealmClass
public class ContentNotificationModel extends RealmObject
    implements OpenNotificationInterface, OrderableNotificationInterface {
  /**
   * Set from the clock at creation, not from the content id, so receiving the same content twice
   * stores two separate records.
   */
  @PrimaryKey private String primary_key;
  private String id;
  private Date localUpdatedAt;
  private String content;
  private String video_link;
  private String updated_at;
  /**
   * Image links stored as RealmString objects; fromContent always sets a list, possibly empty, and
   * isOnlyAVideo relies on it being non-null.
   */
  private RealmList<RealmString> images_id;
  private boolean is_simple_notification;
  //////////// Notification data
  private String notificationTitle;
  private String notificationMessage;
  /**
   * True from creation until setAsOpened runs.
   */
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

  public String getContent() {
    return content;
  }

  public void setContent(String content) {
    this.content = content;
  }

  public String getVideo_link() {
    return video_link;
  }

  public void setVideo_link(String video_link) {
    this.video_link = video_link;
  }

  public String getUpdated_at() {
    return updated_at;
  }

  public void setUpdated_at(String updated_at) {
    this.updated_at = updated_at;
  }

  public RealmList<RealmString> getImages_id() {
    return images_id;
  }

  public void setImages_id(RealmList<RealmString> images_id) {
    this.images_id = images_id;
  }

  public boolean is_simple_notification() {
    return is_simple_notification;
  }

  public void setIs_simple_notification(boolean is_simple_notification) {
    this.is_simple_notification = is_simple_notification;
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

  public String getRecipeId() {
    return recipeId;
  }

  public void setRecipeId(String recipeId) {
    this.recipeId = recipeId;
  }

  /**
   * Falls back from title to message to the empty string, treating null and "" alike; for example,
   * title "" and message "Hi" gives "Hi".
   */
  public String getNotificationPrimaryText() {
    if (getNotificationTitle() != null && getNotificationTitle().length() > 0) {
      return getNotificationTitle();
    } else if (getNotificationMessage() != null && getNotificationMessage().length() > 0) {
      return getNotificationMessage();
    } else {
      return "";
    }
  }

  public static ContentNotificationModel fromContent(Content contentNotification, String recipeId,
      String notificationTitle, String notificationMessage, Realm realm) {
    ContentNotificationModel contentModel = new ContentNotificationModel();
    contentModel.setPrimary_key(String.valueOf(System.currentTimeMillis()));
    contentModel.setId(contentNotification.getId());
    contentModel.setLocalUpdatedAt(new Date());
    contentModel.setNeverOpened(true);
    contentModel.setContent(contentNotification.getContent());
    contentModel.setVideo_link(contentNotification.getVideo_link());
    contentModel.setUpdated_at(contentNotification.getUpdated_at());
    // The list is set before the loop below adds to it, and it stays empty when there are no image
    // links.
    contentModel.setImages_id(new RealmList<RealmString>());
    contentModel.setIs_simple_notification(contentNotification.isSimpleNotification());

    if (contentNotification.getImages_links() != null) {
      for (ImageSet imgSet : contentNotification.getImages_links()) {
        // Null entries and sets without a big-size link are skipped rather than stored.
        if (imgSet != null && imgSet.getBigSize() != null) {
          // Realm's createObject only works inside an open write transaction on this realm, which
          // the caller must provide.
          RealmString rStr = realm.createObject(RealmString.class);
          rStr.setString(imgSet.getBigSize());
          contentModel.getImages_id().add(rStr);
        }
      }
    }
    contentModel.setNotificationTitle(notificationTitle);
    contentModel.setNotificationMessage(notificationMessage);
    contentModel.setRecipeId(recipeId);
    return contentModel;
  }

  /**
   * True only when a video link exists, no images were kept and the body is null; an empty-string
   * body still counts as content.
   */
  public static boolean isOnlyAVideo(ContentNotificationModel content) {
    // if there's a video and no image or content show the video
    return content.getVideo_link() != null
        && content.getImages_id().size() == 0
        && content.getContent() == null;
  }

  @Override public void setAsOpened(Realm mRealm) {
    mRealm.executeTransaction(new Realm.Transaction() {
      @Override
      public void execute(Realm realm) {
        // The flag is changed inside the transaction because a managed instance may only be
        // modified there; copyToRealmOrUpdate then saves it, replacing any stored row with the
        // same primary key.
        setNeverOpened(false);
        realm.copyToRealmOrUpdate(ContentNotificationModel.this);
      }
    });
  }
}
