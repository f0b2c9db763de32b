package it.near.sdk;

public final class R {
    public static final class styleable {
        public static final int[] LoadingImageView = {R.attr.imageAspectRatioAdjust, R.attr.imageAspectRatio, R.attr.circleCrop};
        public static final int LoadingImageView_circleCrop = 2;
        public static final int LoadingImageView_imageAspectRatio = 1;
        public static final int LoadingImageView_imageAspectRatioAdjust = 0;
    }

    public static final class string {
        public static final int API_BASE_URL = 2131427436;
        public static final int app_name = 2131427440;
        public static final int common_google_play_services_unknown_issue = 2131427355;
    }

    public static final class integer {
        public static final int google_play_services_version = 2131689478;
    }

    public static final class id {
        public static final int adjust_height = 2131886136;
        public static final int adjust_width = 2131886137;
        public static final int none = 2131886100;
    }

    public static final class drawable {
        public static final int ic_place_white_24dp = 2130837661;
        public static final int ic_send_white_24dp = 2130837668;
    }

    public static final class attr {
        public static final int circleCrop = 2130772214;
        public static final int imageAspectRatio = 2130772213;
        public static final int imageAspectRatioAdjust = 2130772212;
    }

    public static final class array {
        public static final int test_beacons = 2131755008;
    }
}
