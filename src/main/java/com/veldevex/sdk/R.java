package com.veldevex.sdk;

public final class R {
    private R() {}

    public static final class string {
        public static final int app_name = 2131886207;

        private string() {}
    }

    public static final class layout {
        public static final int whereby_room_fragment = 2131493428;

        private layout() {}
    }

    public static final class id {
        public static final int webView = 2131298668;

        private id() {}
    }
}
