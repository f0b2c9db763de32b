/*
 * Static rules that pick a layout for a content notification from its images, video link and HTML
 * content, plus a background chooser that cycles coupon rows through three gradients. Every check
 * treats a null model, a null field and an empty value alike as absent.
 */
package com.jalvezo.appdemo.adapters;

import com.jalvezo.appdemo.R;
import com.jalvezo.appdemo.db.models.ContentNotificationModel;

public class AdapterRecyclerNotificationsHelper {
    public static boolean thereIsAContent(ContentNotificationModel content) {
        return (content != null && content.getContent() != null && content.getContent().length() > 0);
    }

    public static boolean thereIsAVideo(ContentNotificationModel content) {
        return (content != null && content.getVideo_link() != null && content.getVideo_link().length() > 0);
    }

    private static boolean thereIsMoreThanOneImage(ContentNotificationModel content) {
        return (content != null && content.getImages_id() != null && content.getImages_id().size() > 1);
    }

    private static boolean areThereOtherContents(ContentNotificationModel content) {
        return thereIsAVideo(content) || thereIsAContent(content);
    }

    public static boolean thereIsAtLeastOneImage(ContentNotificationModel content) {
        return (content != null && content.getImages_id() != null && content.getImages_id().size() > 0);
    }

    public static int getViewTypeFor(ContentNotificationModel content) {
        int viewTypeToReturn;

        // Traced cases: two images and nothing else give MULTI_IMAGE, one image with content gives
        // MULTI_CONTENT, no image with only a video gives VIDEO, and a null model or one with
        // nothing gives ONLY_TEXT.
        if (thereIsAtLeastOneImage(content)) {
            if (areThereOtherContents(content)) {
                viewTypeToReturn = AdapterRecyclerNotifications.VIEW_TYPE_MULTI_CONTENT;
            } else if (thereIsMoreThanOneImage(content)) {
                viewTypeToReturn = AdapterRecyclerNotifications.VIEW_TYPE_MULTI_IMAGE;
            } else {
                viewTypeToReturn = AdapterRecyclerNotifications.VIEW_TYPE_SINGLE_IMAGE;
            }
        } else {
            // Without images, a video together with content still needs the combined layout, which
            // then shows the video preview drawable.
            if (thereIsAVideo(content) && thereIsAContent(content)) {
                viewTypeToReturn = AdapterRecyclerNotifications.VIEW_TYPE_MULTI_CONTENT;
            } else if (thereIsAVideo(content)) {
                viewTypeToReturn = AdapterRecyclerNotifications.VIEW_TYPE_VIDEO;
            } else {
                viewTypeToReturn = AdapterRecyclerNotifications.VIEW_TYPE_ONLY_TEXT;
            }

        }
        return viewTypeToReturn;
    }

    public static int getCouponBkgFromPosition(int position) {
        int bkg;

        // Position 0 gives orange, 1 purple and 2 red, repeating every three rows. A negative
        // remainder also falls to the orange default.
        switch (position % 3) {
            case 1:
                bkg = R.drawable.purple_gradient_bkg;
                break;
            case 2:
                bkg = R.drawable.red_gradient_bkg;
                break;
            default:
                bkg = R.drawable.orange_gradient_bkg;
                break;
        }

        return bkg;
    }
}
