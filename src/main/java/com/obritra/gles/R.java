package com.obritra.gles;

public final class R {

    private R() {
    }

    public static final class drawable {
        public static final int ic_launcher_background = 2131165312;
        public static final int ic_launcher_foreground = 2131165313;

        private drawable() {
        }
    }

    public static final class mipmap {
        public static final int ic_launcher = 2131558400;
        public static final int ic_launcher_round = 2131558401;

        private mipmap() {
        }
    }

    public static final class color {
        public static final int colorAccent = 2131034165;
        public static final int colorPrimary = 2131034166;
        public static final int colorPrimaryDark = 2131034167;

        private color() {
        }
    }
}
