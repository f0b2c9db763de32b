/*
 * Caches the title text and unread layout of a video notification row; both are looked up once
 * when the holder is created, and each bind reuses them.
 */
package com.jalvezo.appdemo.adapters.viewholders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvezo.appdemo.R;

/**
 * ViewHolder per gli elementi del recyclerview di notifiche con video
 */
public class ViewHolderRecyclerNotificationVideo extends RecyclerView.ViewHolder implements View.OnClickListener {
    public TextView mTitle;
    public RelativeLayout unreadLayout;

    public ViewHolderRecyclerNotificationVideo(View itemView) {
        super(itemView);
        // A lookup yields null if the inflated layout lacks that id, and any later use of the
        // field would then fail.
        mTitle = (TextView) itemView.findViewById(R.id.notif_title);
        unreadLayout = (RelativeLayout)itemView.findViewById(R.id.unread_layout);
    }

    @Override
    public void onClick(View v) {

    }
}
