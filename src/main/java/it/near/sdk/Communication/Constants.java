/*
 * Holds the string constants for the REST layer: relative API resource paths and HTTP header names
 * and values. Every plugin path is built by concatenating onto PLUGINS_ROOT, so changing that one
 * value moves all plugin endpoints together.
 */
package it.near.sdk.Communication;

/**
 * Contains static constants
 */
public class Constants {

    /**
     * None of these paths has a leading or trailing slash, so a base URL or resource id must be
     * joined with an explicit "/".
     */
    public interface API {
        String INSTALLATIONS_PATH = "installations";
        String RECIPES_PATH = "recipes";
        String PLUGINS_ROOT = "plugins";
        String PROFILES_PATH = "profiles";
        /**
         * Relative to a profile, e.g. "profiles/<profile id>/data_points".
         */
        String DATA_POINTS_PATH = "data_points";
        /**
         * Relative to a recipe, e.g. "recipes/<recipe id>/trackings".
         */
        String TRACKINGS_PATH = "trackings";
        /**
         * Each LIST constant extends its plugin PATH; for example, SIMPLE_NOTIFICATION_LIST
         * resolves to "plugins/simple-notification/notifications".
         */
        interface PLUGINS {
            String SIMPLE_NOTIFICATION_PATH = PLUGINS_ROOT+"/simple-notification";
            String SIMPLE_NOTIFICATION_LIST = SIMPLE_NOTIFICATION_PATH+"/notifications";
            String BEACON_FOREST_PATH = PLUGINS_ROOT+"/beacon-forest";
            String BEACON_FOREST_BEACONS = BEACON_FOREST_PATH+"/beacons";
            String CONTENT_NOTIFICATION_PATH = PLUGINS_ROOT+"/content-notification";
            String CONTENT_NOTIFICATION_LIST = CONTENT_NOTIFICATION_PATH+"/contents";
            String POLL_NOTIFICATION_PATH = PLUGINS_ROOT+"/poll-notification";
            String POLL_NOTIFICATION_LIST = POLL_NOTIFICATION_PATH+"/polls";
            /**
             * Relative to a poll, e.g. "plugins/poll-notification/polls/<poll id>/answers".
             */
            String POLL_ANSWERS = "answers";
            String COUPON_BLASTER_PATH = PLUGINS_ROOT+"/coupon-blaster";
            String COUPON_BLASTER_LIST = COUPON_BLASTER_PATH+"/coupons";
            String JSON_SENDER_PATH = PLUGINS_ROOT+"/json-sender";
            String JSON_SENDER_LIST = JSON_SENDER_PATH+"/json_contents";
        }
    }

    /**
     * accessToken and contentType are header names, while jsonApiHeader is a header value (a media
     * type) rather than a name.
     */
    public interface Headers {
        String accessToken = "Authorization";
        String accept = "Accept";
        String jsonApiHeader = "application/vnd.api+json";
        String contentType = "Content-Type";
    }

}
