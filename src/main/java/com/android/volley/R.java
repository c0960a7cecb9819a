package com.android.volley;

public final class R {

    public static final class string {

        public static final int generic_error = 2131165220;
        public static final int auth_failed = 2131165212;
        public static final int generic_server_down = 2131165221;
        public static final int generic_server_timeout = 2131165222;
        public static final int no_internet = 2131165229;
        public static final int no_network_connection = 2131165231;
        public static final int parsing_failed = 2131165232;
    }

    public static final class color {

        public static final int photo_crop_dim_color = 2131558455;
        public static final int photo_crop_highlight_color = 2131558456;
        public static final int solid_black = 2131558473;
    }

    public static final class dimen {

        public static final int photo_crop_stroke_width = 2131296368;
        public static final int photo_crop_width = 2131296369;
        public static final int photo_preview_size = 2131296370;
    }
}
