package com.DrameRo;

public final class R {

    public static final class style {
        public static final int AppBaseTheme = 2131623948;
        public static final int AppTheme = 2131624079;
    }

    public static final class string {
        public static final int app_name = 2131427440;
        public static final int hello_world = 2131427455;
        public static final int menu_settings = 2131427456;
    }
}
