package com.kd.easybarrage;

public final class R {
    private R() {}

    public static final class attr {
        public static final int allow_repeat = 2130968618;
        public static final int border_color = 2130968671;
        public static final int line_height = 2130969097;
        public static final int max_text_size = 2130969144;
        public static final int min_text_size = 2130969150;
        public static final int random_color = 2130969230;
        public static final int size = 2130969288;

        private attr() {}
    }

    public static final class color {
        public static final int black = 2131099682;

        private color() {}
    }

    public static final class string {
        public static final int app_name = 2131820576;

        private string() {}
    }

    public static final class styleable {
        public static final int[] BarrageView = {
            R.attr.allow_repeat,
            R.attr.border_color,
            R.attr.line_height,
            R.attr.max_text_size,
            R.attr.min_text_size,
            R.attr.random_color,
            R.attr.size
        };

        public static final int BarrageView_allow_repeat = 0;
        public static final int BarrageView_border_color = 1;
        public static final int BarrageView_line_height = 2;
        public static final int BarrageView_max_text_size = 3;
        public static final int BarrageView_min_text_size = 4;
        public static final int BarrageView_random_color = 5;
        public static final int BarrageView_size = 6;

        private styleable() {}
    }
}
