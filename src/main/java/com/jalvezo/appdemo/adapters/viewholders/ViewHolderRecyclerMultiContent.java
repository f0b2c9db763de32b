package com.jalvezo.appdemo.adapters.viewholders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvezo.appdemo.R;

/**
 * ViewHolder per gli elementi del recyclerview di notifiche con immagini e/o video e/o testo multiplo
 */
public class ViewHolderRecyclerMultiContent extends RecyclerView.ViewHolder implements View.OnClickListener {
    public ImageView leftImage;
    public ImageView videoIcon;
    public ImageView imageIcons;
    public ImageView textIcon;
    public TextView contentText;
    public RelativeLayout unreadLayout;

    /**
     * Expects a layout holding all six ids below. findViewById returns null for a missing id, and
     * a view of another type makes its cast throw.
     */
    public ViewHolderRecyclerMultiContent(View itemView) {
        super(itemView);
        leftImage = (ImageView)itemView.findViewById(R.id.left_image);

        // This is a icon for video
        videoIcon = (ImageView) itemView.findViewById(R.id.recycler_item_image_text_notification_icon_videos);

        // This is a icon for images
        imageIcons = (ImageView) itemView.findViewById(R.id.recycler_item_image_text_notification_icon_images);

        // This is a icon for text
        textIcon = (ImageView) itemView.findViewById(R.id.recycler_item_image_text_notification_icon_content);

        contentText = (TextView) itemView.findViewById(R.id.content_text);

        unreadLayout = (RelativeLayout)itemView.findViewById(R.id.unread_layout);
    }

    /**
     * The constructor never sets this holder as a click listener, so this runs only if a caller
     * registers the holder on a view.
     */
    @Override
    public void onClick(View v) {

    }
}
