/*
 * Shows a mixed list of notification models in a RecyclerView and deletes swiped items from Realm.
 * getItemViewType maps each list element to one of seven view-type constants, using
 * AdapterRecyclerNotificationsHelper for content notifications. onCreateViewHolder inflates the
 * matching layout and holder, and onBindViewHolder casts both the element and the holder for that
 * type and fills the views. The element list and a Realm instance are shared state: all three
 * steps read the list by position, and onItemDismiss deletes the element's Realm row, removes it
 * from that same list and notifies the removal. Each bind also fades in the item at position 0.
 */
package com.jalvezo.appdemo.adapters;

import android.content.Context;
import android.support.annotation.UiThread;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;

import com.bumptech.glide.Glide;
import com.daimajia.androidanimations.library.Techniques;
import com.jalvezo.appdemo.R;
import com.jalvezo.appdemo.adapters.viewholders.ViewHolderRecyclerMultiContent;
import com.jalvezo.appdemo.adapters.viewholders.ViewHolderRecyclerMultiPhoto;
import com.jalvezo.appdemo.adapters.viewholders.ViewHolderRecyclerNotificationVideo;
import com.jalvezo.appdemo.adapters.viewholders.ViewHolderRecyclerNotificationsCoupons;
import com.jalvezo.appdemo.adapters.viewholders.ViewHolderRecyclerNotificationsPoll;
import com.jalvezo.appdemo.adapters.viewholders.ViewHolderRecyclerOnlyText;
import com.jalvezo.appdemo.adapters.viewholders.ViewHolderRecyclerSinglePhoto;
import com.jalvezo.appdemo.db.models.ContentNotificationModel;
import com.jalvezo.appdemo.db.models.CouponNotificationModel;
import com.jalvezo.appdemo.db.models.PollNotificationModel;
import com.jalvezo.appdemo.db.models.RealmString;
import com.jalvezo.appdemo.interfaces.ItemTouchHelperAdapter;

import io.realm.Realm;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.List;

import ralrotra.it.common.animations.AnimationUtils;
import ralrotra.it.common.images.targets.CircleTarget;
import ralrotra.it.common.utils.ULog;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormatter;
import org.joda.time.format.DateTimeFormatterBuilder;

/**
 * Implements ItemTouchHelperAdapter so that a swipe reaches onItemDismiss with the adapter
 * position of the swiped row.
 */
public class AdapterRecyclerNotifications extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements ItemTouchHelperAdapter {
    private static final String TAG = AdapterRecyclerNotifications.class.getSimpleName();
    /**
     * The seven view types, 0 to 6, are the contract between getItemViewType, which returns them,
     * and the switches in onCreateViewHolder and onBindViewHolder, which must handle the same
     * values.
     */
    public static final int VIEW_TYPE_SINGLE_IMAGE = 0;
    public static final int VIEW_TYPE_MULTI_IMAGE = 1;
    public static final int VIEW_TYPE_ONLY_TEXT = 2;
    public static final int VIEW_TYPE_MULTI_CONTENT = 3;
    public static final int VIEW_TYPE_COUPONS = 4;
    public static final int VIEW_TYPE_POLL = 5;
    public static final int VIEW_TYPE_VIDEO = 6;

    /**
     * Starts at -1 and becomes 0 once the item at position 0 has been animated.
     */
    int lastPosition = -1;

    private Context mContext;
    private LayoutInflater mInflater;

    /**
     * Holds ContentNotificationModel, CouponNotificationModel and PollNotificationModel instances
     * side by side, so every access checks or casts the element's class.
     */
    private List<Object> mNotifications;
    /**
     * Opened in the constructor and used only by onItemDismiss to delete the row behind a swiped
     * item.
     */
    Realm realm;

    /**
     * The given list is kept by reference, so removals in onItemDismiss also change the caller's
     * list.
     */
    public AdapterRecyclerNotifications(Context context, List<Object> notifications) {
        mContext = context;
        realm = Realm.getDefaultInstance();
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // A null list becomes an empty one, so getItemViewType and onItemDismiss never index a
        // null list after construction.
        if (notifications == null)
            notifications = new ArrayList<>();

        mNotifications = notifications;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // A view type outside the constants, such as the INVALID_TYPE from getItemViewType, falls through
        // and returns null.
        RecyclerView.ViewHolder holderToReturn = null;
        // Each layout is inflated with attachToRoot false because RecyclerView adds the item view
        // to the parent itself.
        switch (viewType) {
            case VIEW_TYPE_SINGLE_IMAGE:
                holderToReturn = new ViewHolderRecyclerSinglePhoto(
                        mInflater.inflate(R.layout.recycler_item_single_image, parent, false));
                break;
            case VIEW_TYPE_MULTI_IMAGE:
                holderToReturn = new ViewHolderRecyclerMultiPhoto(
                        mInflater.inflate(R.layout.recycler_item_multi_image, parent, false));
                break;
            case VIEW_TYPE_ONLY_TEXT:
                holderToReturn = new ViewHolderRecyclerOnlyText(
                        mInflater.inflate(R.layout.recycler_item_only_text, parent, false));
                break;
            case VIEW_TYPE_MULTI_CONTENT:
                holderToReturn = new ViewHolderRecyclerMultiContent(
                        mInflater.inflate(R.layout.recycler_item_multi_content, parent, false));
                break;
            case VIEW_TYPE_COUPONS:
                holderToReturn = new ViewHolderRecyclerNotificationsCoupons(
                        mInflater.inflate(R.layout.recycler_item_coupon, parent, false));
                break;
            case VIEW_TYPE_POLL:
                holderToReturn = new ViewHolderRecyclerNotificationsPoll(
                        mInflater.inflate(R.layout.recycler_item_poll, parent, false));
                break;
            case VIEW_TYPE_VIDEO:
                holderToReturn = new ViewHolderRecyclerNotificationVideo(
                        mInflater.inflate(R.layout.recycler_item_video, parent, false));
                break;
        }

        return holderToReturn;
    }

    /**
     * Wraps notifyDataSetChanged for callers; the annotation marks that it must run on the UI
     * thread.
     */
    @UiThread
    public void dataSetChanged() {
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Each case casts the element and the holder to the types for that view type and wraps the
        // work in try/catch, so a wrong cast or a missing image only leaves that row partly bound.
        // Every case that binds a content or poll item ends by tinting unreadLayout: unread_color
        // while the item was never opened, transparent otherwise.
        switch (getItemViewType(position)) {
            case VIEW_TYPE_VIDEO:
                try {
                    ContentNotificationModel video_notification = (ContentNotificationModel) mNotifications.get(position);
                    ViewHolderRecyclerNotificationVideo castedHolder = (ViewHolderRecyclerNotificationVideo)holder;

                    castedHolder.mTitle.setText(video_notification.getNotificationMessage());

                    // Both colour branches always set a colour, because a recycled holder would
                    // otherwise keep the unread tint of the item it showed before.
                    if (video_notification.getNeverOpened()) {
                        castedHolder.unreadLayout.setBackgroundColor(
                                mContext.getResources().getColor(R.color.unread_color));
                    } else {
                        castedHolder.unreadLayout.setBackgroundColor(
                                mContext.getResources().getColor(android.R.color.transparent));
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case VIEW_TYPE_SINGLE_IMAGE:
                try {
                    ContentNotificationModel singleImageNotification = (ContentNotificationModel) mNotifications.get(position);
                    ViewHolderRecyclerSinglePhoto castedHolder = (ViewHolderRecyclerSinglePhoto) holder;
                    // Loads the first stored image id string into the single large image.
                    Glide.with(mContext)
                            .load(singleImageNotification.getImages_id().first().getString())
                            .into(castedHolder.bigImage);

                    if (singleImageNotification.getNeverOpened()) {
                        castedHolder.unreadLayout.setBackgroundColor(
                            ContextCompat.getColor(mContext, R.color.unread_color)
                        );
                    } else {
                        castedHolder.unreadLayout.setBackgroundColor(
                            ContextCompat.getColor(mContext, android.R.color.transparent)
                        );
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case VIEW_TYPE_MULTI_IMAGE:
                try {
                    ContentNotificationModel multiImageNotification = (ContentNotificationModel) mNotifications.get(position);
                    ViewHolderRecyclerMultiPhoto castedHolder = (ViewHolderRecyclerMultiPhoto) holder;
                    Glide.with(mContext)
                            .load(multiImageNotification.getImages_id().first().getString())
                            .into(castedHolder.leftImage);

                    // Index 1 exists here because getViewTypeFor only returns
                    // VIEW_TYPE_MULTI_IMAGE for more than one image.
                    Glide.with(mContext)
                            .load(multiImageNotification.getImages_id().get(1).getString())
                            .into(castedHolder.rightImage);

                    if (multiImageNotification.getNeverOpened()) {
                        castedHolder.unreadLayout.setBackgroundColor(
                            ContextCompat.getColor(mContext, R.color.unread_color)
                        );
                    } else {
                        castedHolder.unreadLayout.setBackgroundColor(
                            ContextCompat.getColor(mContext, android.R.color.transparent)
                        );
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case VIEW_TYPE_ONLY_TEXT:
                try {
                    ContentNotificationModel onlyTextNotification = (ContentNotificationModel) mNotifications.get(position);
                    ViewHolderRecyclerOnlyText castedHolder = (ViewHolderRecyclerOnlyText) holder;

                    // With non-empty content, the message becomes the heading and the HTML content
                    // is rendered as the body. Without content, the message moves into the body
                    // and the unread layout is made invisible, so the tint set below is not seen.
                    if (onlyTextNotification.getContent() != null && onlyTextNotification.getContent().length() > 0) {
                        castedHolder.notificationHead.setText(onlyTextNotification.getNotificationMessage());
                        castedHolder.notificationBody.setText(Html.fromHtml(onlyTextNotification.getContent()));
                        castedHolder.unreadLayout.setVisibility(View.VISIBLE);
                    } else {
                        // The heading is cleared explicitly because the holder may be recycled
                        // from a row that had one.
                        castedHolder.notificationHead.setText(null);
                        castedHolder.notificationBody.setText(onlyTextNotification.getNotificationMessage());
                        castedHolder.unreadLayout.setVisibility(View.INVISIBLE);
                    }

                    if (onlyTextNotification.getNeverOpened()) {
                        castedHolder.unreadLayout.setBackgroundColor(
                            ContextCompat.getColor(mContext, R.color.unread_color)
                        );
                    } else {
                        castedHolder.unreadLayout.setBackgroundColor(
                            ContextCompat.getColor(mContext, android.R.color.transparent)
                        );
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case VIEW_TYPE_MULTI_CONTENT:
                try {
                    ContentNotificationModel multiNotification = (ContentNotificationModel) mNotifications.get(position);
                    ViewHolderRecyclerMultiContent castedHolder = (ViewHolderRecyclerMultiContent) holder;

                    // A non-empty video link takes priority: the left image shows the bundled
                    // video preview drawable. Otherwise the first image is shown if one exists. If
                    // there is neither, leftImage is not reloaded.
                    if (multiNotification.getVideo_link() != null && multiNotification.getVideo_link().length() > 0) {
                        Glide.with(mContext)
                                .load(R.drawable.anteprima_video)
                                .into(castedHolder.leftImage);
                    } else if (multiNotification.getImages_id().size() > 0) {
                        Glide.with(mContext)
                                .load(multiNotification.getImages_id().first().getString())
                                .into(castedHolder.leftImage);
                    }

                    // HTML content, when present, replaces the plain notification message as the
                    // visible text.
                    if (AdapterRecyclerNotificationsHelper.thereIsAContent(multiNotification)) {
                        castedHolder.contentText.setText(Html.fromHtml(multiNotification.getContent()));
                    } else {
                        castedHolder.contentText.setText(multiNotification.getNotificationMessage());
                    }

                    // Each indicator icon is GONE rather than INVISIBLE when its kind of media is
                    // absent, so the remaining icons close up.
                    castedHolder.videoIcon.setVisibility(
                            AdapterRecyclerNotificationsHelper.thereIsAVideo(multiNotification) ? View.VISIBLE : View.GONE);
                    castedHolder.imageIcons.setVisibility(
                            AdapterRecyclerNotificationsHelper.thereIsAtLeastOneImage(multiNotification) ? View.VISIBLE : View.GONE);
                    castedHolder.textIcon.setVisibility(
                            AdapterRecyclerNotificationsHelper.thereIsAContent(multiNotification) ? View.VISIBLE : View.GONE);

                    if (multiNotification.getNeverOpened()) {
                        castedHolder.unreadLayout.setBackgroundColor(
                            ContextCompat.getColor(mContext, R.color.unread_color)
                        );
                    } else {
                        castedHolder.unreadLayout.setBackgroundColor(
                            ContextCompat.getColor(mContext, android.R.color.transparent)
                        );
                    }
                } catch (Exception e) {}
                break;

            case VIEW_TYPE_COUPONS:
                try {
                    CouponNotificationModel couponNotification = (CouponNotificationModel) mNotifications.get(position);
                    ViewHolderRecyclerNotificationsCoupons castedHolder = (ViewHolderRecyclerNotificationsCoupons) holder;
                    // The coupon icon is decoded as a bitmap, centre-cropped and passed through
                    // CircleTarget for the circular image view; ic_timbro shows until loading
                    // finishes.
                    Glide.with(mContext)
                            .load(couponNotification.getIcon())
                            .asBitmap()
                            .centerCrop()
                            .placeholder(R.drawable.ic_timbro)
                            .into(new CircleTarget(mContext, castedHolder.mImg));

                    // The strip colour cycles with the adapter position. For example, position 4
                    // gives 4 % 3 = 1 and the purple gradient.
                    castedHolder.colorLayout.setBackgroundResource(AdapterRecyclerNotificationsHelper.getCouponBkgFromPosition(position));
                    castedHolder.mTxtTitle.setText(couponNotification.getValue());
                    castedHolder.mTxtDescription.setText(couponNotification.getDescription());
                    // An unparsable expiry string makes getPrettyDate throw; the catch below then
                    // skips the rest of this coupon's binding.
                    castedHolder.mTxtExpiration.setText(getPrettyDate(couponNotification.getExpires_at()));

                    // The holder itself handles clicks on the whole row; the listener is set again
                    // on every bind.
                    castedHolder.itemView.setOnClickListener(castedHolder);

                    // A non-null redemption time switches the row to its redeemed look: the expiry
                    // is hidden, the check mark and redemption date are shown, and the expiry
                    // background is cleared. The else branch restores every one of these views, so
                    // a recycled redeemed row does not leak its state.
                    if (couponNotification.getRedeemed_at() != null) {
                        castedHolder.mTxtExpiration.setVisibility(View.GONE);
                        castedHolder.expLayout.setBackgroundColor(mContext.getResources().getColor(android.R.color.transparent));
                        castedHolder.spunta.setVisibility(View.VISIBLE);
                        castedHolder.redeemedDate.setVisibility(View.VISIBLE);
                        castedHolder.redeemedDate.setText(getPrettyDate(couponNotification.getRedeemed_at()));
                        castedHolder.redeemedLabel.setVisibility(View.VISIBLE);
                    } else {
                        castedHolder.mTxtExpiration.setVisibility(View.VISIBLE);
                        castedHolder.expLayout.setBackgroundColor(mContext.getResources().getColor(R.color.white));
                        castedHolder.spunta.setVisibility(View.GONE);
                        castedHolder.redeemedDate.setVisibility(View.GONE);
                        castedHolder.redeemedLabel.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case VIEW_TYPE_POLL:
                try {
                    PollNotificationModel poll = (PollNotificationModel) mNotifications.get(position);
                    ViewHolderRecyclerNotificationsPoll castedHolder = (ViewHolderRecyclerNotificationsPoll) holder;

                    // The poll title is shown when non-empty; otherwise the notification message
                    // is shown.
                    castedHolder.mTxtDescription.setText(poll.getNotificationTitle() != null && poll.getNotificationTitle().length() > 0 ? poll.getNotificationTitle() : poll.getNotificationMessage());

                    if (poll.getNeverOpened()) {
                        castedHolder.unreadLayout.setBackgroundColor(
                            ContextCompat.getColor(mContext, R.color.unread_color)
                        );
                    } else {
                        castedHolder.unreadLayout.setBackgroundColor(
                            ContextCompat.getColor(mContext, android.R.color.transparent)
                        );
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            // Reached for RecyclerView.INVALID_TYPE, meaning an element of a class that
            // getItemViewType does not recognise.
            default:
                ULog.e(TAG, "An error has occurred, unknown notification type");
                break;
        }

        // Runs after every bind, including binds whose case threw and was caught.
        setAnimation(holder, position);
    }

    private void setAnimation(RecyclerView.ViewHolder viewToAnimate, int position) {
        // Only the first item is animated
        if (position == 0) {
            AnimationUtils.animate(Techniques.FadeInLeft, new DecelerateInterpolator(1.5f), viewToAnimate.itemView);
            lastPosition = position;
        }
    }

    /**
     * Parses an ISO-style timestamp with Joda DateTime and prints it as day/month/year, with the
     * day and month padded to two digits and the year padded to at least two. A null or empty
     * input gives "-" instead of a date.
     */
    private String getPrettyDate(String expDate) {
        String prettyDate;
        if (expDate != null && !expDate.equals("")) {
            // A string that is not a valid date makes this constructor throw
            // IllegalArgumentException, which the caller must handle.
            DateTime date = new DateTime(expDate);
            DateTimeFormatter prettier = new DateTimeFormatterBuilder()
                    .appendDayOfMonth(2)
                    .appendLiteral('/')
                    .appendMonthOfYear(2)
                    .appendLiteral('/')
                    .appendYear(2, 2)
                    .toFormatter();
            prettyDate = date.toString(prettier);
        } else {
            prettyDate = "-";
        }
        return prettyDate;
    }

    @Override
    public int getItemCount() {
        // The null guard matters after updateNotifications, which, unlike the constructor, does
        // not replace a null list.
        return mNotifications != null ? mNotifications.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        // Items of any other class get INVALID_TYPE, which has no matching holder in onCreateViewHolder.
        Object currentElement = mNotifications.get(position);
        // Content notifications need the helper because one model class maps to five layouts,
        // depending on its images, video link and content.
        if (currentElement instanceof ContentNotificationModel) {
            return AdapterRecyclerNotificationsHelper.getViewTypeFor((ContentNotificationModel)currentElement);
        } else if (currentElement instanceof CouponNotificationModel) {
            return VIEW_TYPE_COUPONS;
        } else if (currentElement instanceof PollNotificationModel) {
            return VIEW_TYPE_POLL;
        } else {
            return RecyclerView.INVALID_TYPE;
        }
    }

    /**
     * Replaces the list reference and redraws every row. The new list is then shared with the
     * caller in the same way as the constructor's list.
     */
    public void updateNotifications(List<Object> notifications) {
        mNotifications = notifications;
        notifyDataSetChanged();
    }

    @Override
    public void onItemDismiss(int position) {
        // Only the three known model classes yield a primary key. For anything else, id stays null
        // and nothing is deleted or removed.
        Object currentElement = mNotifications.get(position);
        String id = null;

        if (currentElement instanceof ContentNotificationModel) {
            id = ((ContentNotificationModel) currentElement).getPrimary_key();
        } else if (currentElement instanceof PollNotificationModel) {
            id = ((PollNotificationModel) currentElement).getPrimary_key();
        } else if (currentElement instanceof CouponNotificationModel) {
            id = ((CouponNotificationModel) currentElement).getPrimary_key();
        }

        // The runtime class of the element selects the Realm table that is queried, so each of the
        // three model classes is searched in its own table.
        Class klazz = currentElement.getClass();

        if (id != null) {
            // Matches on the stored field named primary_key, using the id taken from the element
            // above.
            final RealmResults result = realm
                    .where(klazz)
                    .equalTo("primary_key", id)
                    .findAll();

            // The Realm row is deleted first, then the list entry. The swiped row alone matches its
            // primary key. notifyItemRemoved keeps the swipe animation instead of a full refresh.
            realm.executeTransaction(new Realm.Transaction() {
                @Override
                public void execute(Realm realm) {
                    // Deletes only the first match inside a write transaction; executeTransaction
                    // commits the delete before the list entry is removed below.
                    result.deleteFirstFromRealm();
                }
            });

            // Dismiss graphically
            mNotifications.remove(position);
            // The list removal must come before notifyItemRemoved so that getItemCount already
            // reflects the shorter list when RecyclerView animates the removal.
            notifyItemRemoved(position);
        }
    }
}
