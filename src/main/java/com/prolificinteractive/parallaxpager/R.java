package com.prolificinteractive.parallaxpager;

public final class R {

    public static final class attr {
        public static final int a_in = 2130771968;
        public static final int a_out = 2130771969;
        public static final int x_in = 2130771974;
        public static final int x_out = 2130771975;
        public static final int y_in = 2130771976;
        public static final int y_out = 2130771977;
    }

    public static final class id {
        public static final int parallax_pager = 2131689478;
        public static final int parallax_view_tag = 2131689479;
    }
}
