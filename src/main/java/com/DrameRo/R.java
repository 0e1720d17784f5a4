package com.DrameRo;

public final class R {
    public R() {
    }

    public static final class string {
        public static final int app_name = 2131099700;
        public static final int menu_settings = 2131099734;
        public static final int hello_world = 2131099723;

        public string() {
        }
    }

    public static final class style {
        public static final int AppTheme = 2131296399;
        public static final int AppBaseTheme = 2131296268;

        public style() {
        }
    }
}
