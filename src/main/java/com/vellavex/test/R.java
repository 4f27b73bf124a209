package com.vellavex.test;

public final class R {

    public static final class color {
        public static final int black = 2131165199;
        public static final int gold = 2131165201;
        public static final int pull_refresh_textview = 2131165200;
        public static final int transparent = 2131165202;
    }

    public static final class dimen {
        public static final int activity_horizontal_margin = 2131361792;
        public static final int activity_vertical_margin = 2131361793;
    }

    public static final class drawable {
        public static final int head_refresh_arrow = 2130837726;
        public static final int ic_launcher = 2130837732;
        public static final int progressbar_bg = 2130837845;
        public static final int refresh_ico = 2130837852;
    }

    public static final class id {
        public static final int appInfo = 2131428402;
        public static final int btnClick = 2131428406;
        public static final int head_arrowImageView = 2131428396;
        public static final int head_contentLayout = 2131428395;
        public static final int head_lastUpdatedTextView = 2131428399;
        public static final int head_progressBar = 2131428397;
        public static final int head_tipsTextView = 2131428398;
        public static final int ivIcon = 2131428401;
        public static final int load_more = 2131428408;
        public static final int pull_to_refresh_progress = 2131428407;
        public static final int tvName = 2131428403;
        public static final int tvSize = 2131428405;
        public static final int tvVer = 2131428404;
    }

    public static final class layout {
        public static final int head = 2130903120;
        public static final int list_item = 2130903123;
        public static final int listfooter_more = 2130903124;
    }

    public static final class string {
        public static final int app_name = 2131230733;
        public static final int image_desc = 2131230742;
        public static final int mgr = 2131230745;
        public static final int name = 2131230746;
        public static final int p2refresh_doing_end_refresh = 2131230740;
        public static final int p2refresh_doing_head_refresh = 2131230739;
        public static final int p2refresh_end_click_load_more = 2131230736;
        public static final int p2refresh_end_load_more = 2131230735;
        public static final int p2refresh_head_load_more = 2131230734;
        public static final int p2refresh_pull_to_refresh = 2131230738;
        public static final int p2refresh_refresh_lasttime = 2131230741;
        public static final int p2refresh_release_refresh = 2131230737;
        public static final int size = 2131230744;
        public static final int ver = 2131230743;
    }

    public static final class style {
        public static final int AppBaseTheme = 2131296256;
        public static final int AppTheme = 2131296257;
    }
}
