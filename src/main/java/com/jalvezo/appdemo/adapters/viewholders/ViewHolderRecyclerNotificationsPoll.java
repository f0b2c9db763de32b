/*
 * Holds the description text, notification image and unread layout of a poll notification row.
 * They are looked up once from the item view when the adapter creates the holder, and every later
 * bind writes into these cached fields.
 */
package com.jalvezo.appdemo.adapters.viewholders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvezo.appdemo.R;

/**
 * ViewHolder per gli elementi del recyclerview delle notifiche di tipo poll
 */
public class ViewHolderRecyclerNotificationsPoll extends RecyclerView.ViewHolder implements View.OnClickListener {

    public TextView mTxtDescription;
    public ImageView mImgNotification;
    public RelativeLayout unreadLayout;

    public ViewHolderRecyclerNotificationsPoll(View itemView) {
        super(itemView);
        mTxtDescription = (TextView) itemView.findViewById(R.id.recycler_item_poll_notification_text);
        // Each cast needs the view under that id to have the declared type, or the constructor
        // throws.
        mImgNotification = (ImageView) itemView.findViewById(R.id.recycler_item_poll_notification_quiz_icon);
        unreadLayout = (RelativeLayout)itemView.findViewById(R.id.unread_layout);
    }

    @Override
    public void onClick(View v) {

    }
}
