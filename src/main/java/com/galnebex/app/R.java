package com.galnebex.app;

public final class R {
    private R() {}

    public static final class string {
        private string() {}
        public static int app_name = 0x7f0a0000;
        public static int widget_desc  = 0x7f0a0015;
    }

    public static final class drawable {
        private drawable() {}
        public static int ic_notify   = 0x7f040015;
        public static int splash_logo = 0x7f040025;
        public static int splash_icon = 0x7f040024;
        public static int splash      = 0x7f040023;
        public static int splash_square = 0x7f040026;
        public static int widget_bg   = 0x7f040027;
        public static int widget_tile = 0x7f040028;
        public static int ic_widget_refresh = 0x7f040016;
    }

    public static final class mipmap {
        private mipmap() {}
        public static int ic_launcher            = 0x7f080000;
        public static int ic_launcher_round      = 0x7f080002;
        public static int ic_launcher_foreground = 0x7f080001;
    }

    public static final class layout {
        private layout() {}
        public static int widget_orders = 0x7f070007;
    }

    public static final class id {
        private id() {}
        public static int w_root    = 0x7f050051;
        public static int w_today   = 0x7f050053;
        public static int w_new     = 0x7f05004f;
        public static int w_sales   = 0x7f050052;
        public static int w_at      = 0x7f05004e;
        public static int w_refresh = 0x7f050050;
    }

    public static final class xml {
        private xml() {}
        public static int widget_info = 0x7f0d0000;
    }

    public static final class color {
        private color() {}
        public static int navy        = 0x7f020010;
        public static int brand       = 0x7f020001;
        public static int brand_dark  = 0x7f020002;
        public static int bg          = 0x7f020000;
        public static int white       = 0x7f020015;
        public static int icon_bg         = 0x7f02000e;
        public static int icon_bg_auto    = 0x7f02000f;
    }

    public static final class style {
        private style() {}
        public static int AppTheme        = 0x7f0b0000;
        public static int AppTheme_Splash = 0x7f0b0001;
    }
}
