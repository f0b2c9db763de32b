/*
 * Supplies ViewPager pages that each show one image, with an optional first page standing for a
 * video. The constructor puts a marker entry in front of the images when a video link is given.
 * instantiateItem checks each entry for that marker and either shows the video drawable with a
 * click that opens the link, or loads the image through UGlide. Each inflated page is both added
 * to the container and returned as the page key, which isViewFromObject compares and destroyItem
 * removes.
 */
package com.jalvezo.appdemo.adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.jalvezo.appdemo.R;
import com.jalvezo.appdemo.db.models.RealmString;

import java.util.ArrayList;
import java.util.List;

import ralrotra.it.common.images.UGlide;
import ralrotra.it.common.utils.IntentUtils;

public class CustomPagerAdapter extends PagerAdapter {
    /**
     * Marker string for the video page. Any entry whose string equals it is drawn as the video
     * page.
     */
    private static final String VIDEOLINK = "VIDEO";

    Context mContext;
    LayoutInflater mLayoutInflater;
    List<RealmString> imageSets;
    String videoLink = null;

    public CustomPagerAdapter(Context context, List<RealmString> images, String videoLink) {
        mContext = context;
        imageSets = images;
        // With a link, a new list is built with the marker first. For example, three images give
        // getCount 4, where position 0 is the video and positions 1 to 3 are the images. Without a
        // link, the caller's list is used as is.
        if (videoLink != null) {
            this.videoLink = videoLink;
            List<RealmString> tempImageSet = new ArrayList<>();
            // Anonymous RealmString subclass whose initializer block sets the marker string.
            tempImageSet.add(new RealmString() {{
                setString(VIDEOLINK);
            }});
            tempImageSet.addAll(images);
            imageSets = tempImageSet;
        }
        mLayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return imageSets.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == ((ImageView) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View itemView = mLayoutInflater.inflate(R.layout.pager_item, container, false);

        ImageView imageView = (ImageView) itemView.findViewById(R.id.imageView);

        if (imageSets.get(position).getString().equals(VIDEOLINK)) {
            Drawable videoImage = mContext.getResources().getDrawable(R.drawable.video);
            imageView.setImageDrawable(videoImage);

            // The click opens the link only when a link was given; a marker entry without one
            // shows the drawable alone.
            if (videoLink != null)
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        IntentUtils.openWebsite(mContext, videoLink);
                    }
                });

        } else
            loadThumb(position, imageView);

        // Adding the page to the container before returning it is required by PagerAdapter; the
        // returned view is the key that destroyItem later removes.
        container.addView(itemView);

        return itemView;
    }

    private void loadThumb(int position, ImageView imageView) {
        UGlide.load(mContext, imageSets.get(position).getString(), imageView);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((ImageView) object);
    }
}
