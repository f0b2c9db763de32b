/*
 * Caches the views of a coupon row, all looked up once in the constructor and reused on each bind.
 * These are the image, title, description, a vertical expiry label with its layout, and a redeemed
 * label, date and check image.
 */
package com.jalvezo.appdemo.adapters.viewholders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvezo.appdemo.R;

import ralrotra.it.common.views.VerticalTextView;

/**
 * ViewHolder per gli elementi del recyclerview di coupons
 */
public class ViewHolderRecyclerNotificationsCoupons extends RecyclerView.ViewHolder implements View.OnClickListener {

    public ImageView mImg;
    public RelativeLayout colorLayout;
    public TextView mTxtTitle;
    public TextView mTxtDescription;
    public VerticalTextView mTxtExpiration;
    public RelativeLayout expLayout;

    public View mDataLayout;

    public TextView redeemedLabel;
    public TextView redeemedDate;
    public ImageView spunta;

    public ViewHolderRecyclerNotificationsCoupons(View itemView) {
        super(itemView);
        mImg = (ImageView) itemView.findViewById(R.id.recycler_item_coupon_notification_image);
        mTxtTitle = (TextView) itemView.findViewById(R.id.recycler_item_coupon_notification_title);
        mTxtDescription = (TextView) itemView.findViewById(R.id.recycler_item_coupon_notification_description);
        // The view with this id must be a VerticalTextView in the layout, or the cast throws
        // ClassCastException during construction.
        mTxtExpiration = (VerticalTextView) itemView.findViewById(R.id.recycler_item_coupon_notification_expires);
        mDataLayout = itemView.findViewById(R.id.recycler_item_coupon_notification_layout);

        spunta = ((ImageView) itemView.findViewById(R.id.coupon_spunta));
        redeemedLabel = ((TextView) itemView.findViewById(R.id.redeemed_date_label));
        redeemedDate = ((TextView)itemView.findViewById(R.id.redeemed_date));
        expLayout = (RelativeLayout)itemView.findViewById(R.id.exp_layout);
        // This uses the same id as mDataLayout, so colorLayout and mDataLayout point to one view,
        // and that view must be a RelativeLayout for the cast to succeed.
        colorLayout = (RelativeLayout) itemView.findViewById(R.id.recycler_item_coupon_notification_layout);
    }

    @Override
    public void onClick(View v) {

    }
}
