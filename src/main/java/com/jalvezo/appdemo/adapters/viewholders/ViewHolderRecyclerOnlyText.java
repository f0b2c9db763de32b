/*
 * Caches the head and body text views and the unread layout of a text-only notification row; they
 * are looked up once in the constructor and reused whenever the adapter binds a new notification
 * to this holder.
 */
package com.jalvezo.appdemo.adapters.viewholders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvezo.appdemo.R;

public class ViewHolderRecyclerOnlyText extends RecyclerView.ViewHolder implements View.OnClickListener {
    public TextView notificationHead;
    public TextView notificationBody;
    public RelativeLayout unreadLayout;

    public ViewHolderRecyclerOnlyText(View itemView) {
        super(itemView);
        notificationHead = (TextView)itemView.findViewById(R.id.notification_head);
        notificationBody = (TextView)itemView.findViewById(R.id.notification_body);
        unreadLayout = (RelativeLayout)itemView.findViewById(R.id.unread_layout);
    }

    @Override
    public void onClick(View v) {

    }
}
