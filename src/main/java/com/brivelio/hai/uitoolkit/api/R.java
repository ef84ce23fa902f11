package com.brivelio.hai.uitoolkit.api;

public final class R {
    public static final class drawable {
        public static final int ic_launcher=0x7f02002a;
    }
    public static final class string {
        public static final int app_name=0x7f070006;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f080006;
        public static final int AppTheme=0x7f080007;
    }
}
