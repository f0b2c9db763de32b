package it.near.sdk.Communication;

/**
 * Contains static constants
 */
public class Constants {

    public interface API {
        String INSTALLATIONS_PATH = "installations";
        String RECIPES_PATH = "recipes";
        String PLUGINS_ROOT = "plugins";
        interface PLUGINS {
            /**
             * Relative paths built on PLUGINS_ROOT, e.g.
             * "plugins/simple-notification/notifications"; renaming the root changes both.
             */
            String SIMPLE_NOTIFICATION_PATH = PLUGINS_ROOT+"/simple-notification";
            String SIMPLE_NOTIFICATION_LIST = SIMPLE_NOTIFICATION_PATH+"/notifications";
        }
    }

    public interface Headers {
        String accessToken = "Authorization";
        String accept = "Accept";
        /**
         * A header value, not a name.
         */
        String jsonApiHeader = "application/vnd.api+json";
        String contentType = "Content-Type";
    }

}
