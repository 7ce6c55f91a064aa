package org.talsalin.yog;

public final class R {
    private R() {}
    public static final class color {
        private color() {}
        public static int yog_cream = 0x7f020008;
        public static int yog_icon_bg = 0x7f020009;
        public static int yog_maroon = 0x7f02000a;
    }
    public static final class drawable {
        private drawable() {}
        public static int ic_launcher_mono = 0x7f040006;
        public static int ic_sloth_note = 0x7f040007;
        public static int sloth_awake = 0x7f040015;
        public static int sloth_sleep = 0x7f040016;
    }
    public static final class mipmap {
        private mipmap() {}
        public static int ic_launcher = 0x7f080000;
        public static int ic_launcher_fg = 0x7f080001;
    }
    public static final class string {
        private string() {}
        public static int app_name = 0x7f090001;
    }
    public static final class style {
        private style() {}
        public static int Theme_Yog = 0x7f0a000a;
    }
}
