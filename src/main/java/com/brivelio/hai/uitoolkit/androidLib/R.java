package com.brivelio.hai.uitoolkit.androidLib;

public final class R {
    public static final class drawable {
        public static final int ic_launcher=0x7f02002a;
    }
    public static final class layout {
        public static final int main=0x7f030011;
    }
    public static final class raw {
        public static final int mystore=0x7f050003;
    }
    public static final class string {
        public static final int app_name=0x7f070006;
    }
}
