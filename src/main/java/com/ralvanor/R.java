package com.ralvanor;

public final class R {

    public static final class drawable {
        public static final int ic_launcher = 2130837732;
        public static final int ic_pulltorefresh_arrow = 2130837733;
        public static final int ic_pulltorefresh_arrow_up = 2130837734;
        public static final int pic1 = 2130837830;
    }

    public static final class id {
        public static final int gridview = 2131427353;
        public static final int iv_gridview_item = 2131428392;
        public static final int main_pull_refresh_view = 2131428541;
        public static final int pull_to_load_image = 2131428430;
        public static final int pull_to_load_progress = 2131428429;
        public static final int pull_to_load_text = 2131428431;
        public static final int pull_to_refresh_header = 2131428428;
        public static final int pull_to_refresh_image = 2131428432;
        public static final int pull_to_refresh_progress = 2131428407;
        public static final int pull_to_refresh_text = 2131428433;
        public static final int pull_to_refresh_updated_at = 2131428434;
        public static final int scrollview = 2131427593;
        public static final int textview = 2131428542;
        public static final int tv_gridview_item = 2131428393;
        public static final int tv_gridview_item_name = 2131428394;
    }

    public static final class layout {
        public static final int grid_item = 2130903117;
        public static final int main = 2130903126;
        public static final int refresh_footer = 2130903135;
        public static final int refresh_header = 2130903136;
        public static final int test_gridview = 2130903182;
        public static final int test_listview = 2130903183;
        public static final int test_scrollview = 2130903184;
    }

    public static final class string {
        public static final int app_name = 2131230733;
        public static final int pull_to_refresh_footer_pull_label = 2131230751;
        public static final int pull_to_refresh_footer_refreshing_label = 2131230752;
        public static final int pull_to_refresh_footer_release_label = 2131230750;
        public static final int pull_to_refresh_pull_label = 2131230747;
        public static final int pull_to_refresh_refreshing_label = 2131230749;
        public static final int pull_to_refresh_release_label = 2131230748;
        public static final int text = 2131230753;
    }
}
