package com.jalvezo.appdemo.adapters.viewholders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.jalvezo.appdemo.R;

/**
 * ViewHolder per gli elementi del recyclerview di notifiche con una sola immagine di grande dimensione
 */
public class ViewHolderRecyclerSinglePhoto extends RecyclerView.ViewHolder implements View.OnClickListener {
    public ImageView bigImage;
    public RelativeLayout unreadLayout;

    /**
     * Expects big_image as an ImageView and unread_layout as a RelativeLayout in the inflated
     * layout.
     */
    public ViewHolderRecyclerSinglePhoto(View itemView) {
        super(itemView);
        bigImage = (ImageView)itemView.findViewById(R.id.big_image);
        unreadLayout = (RelativeLayout)itemView.findViewById(R.id.unread_layout);
    }

    /**
     * The constructor never sets this holder as a listener.
     */
    @Override
    public void onClick(View v) {

    }
}
