package com.misarel.gsp.dc;

public final class R {
    private R() {}

    public static final class attr {
        private attr() {}

        public static final int SpinKitViewStyle = 0x7f030000;
    }

    public static final class id {
        private id() {}

        public static final int he_view_loading = 0x7f080078;
    }

    public static final class layout {
        private layout() {}

        public static final int misarel_view_loading = 0x7f0b0030;
    }

    public static final class style {
        private style() {}

        public static final int SpinKitView = 0x7f0e00e9;
    }
}
