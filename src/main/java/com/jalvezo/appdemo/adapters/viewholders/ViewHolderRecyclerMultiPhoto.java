/*
 * Binds a two-image notification row: the constructor looks up the left and right ImageView and
 * the unread layout once from the inflated item view, so an adapter can fill them on each bind
 * without repeating findViewById lookups.
 */
package com.jalvezo.appdemo.adapters.viewholders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.jalvezo.appdemo.R;

public class ViewHolderRecyclerMultiPhoto extends RecyclerView.ViewHolder implements View.OnClickListener {
    public ImageView leftImage;
    public ImageView rightImage;
    public RelativeLayout unreadLayout;

    public ViewHolderRecyclerMultiPhoto(View itemView) {
        super(itemView);
        leftImage = (ImageView)itemView.findViewById(R.id.left_image);
        rightImage = (ImageView)itemView.findViewById(R.id.right_image);
        unreadLayout = (RelativeLayout)itemView.findViewById(R.id.unread_layout);
    }

    @Override
    public void onClick(View v) {

    }
}
