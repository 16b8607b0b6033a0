package com.example.lib_hdb;

public final class R {
    public static final class string {
        public static final int Network_connection_timeout = 2131361849;
        public static final int safety_switch_off = 2131362280;
        public static final int error = 2131361962;
        public static final int error7 = 2131361973;
        public static final int error1 = 2131361963;
        public static final int error2 = 2131361968;
        public static final int error8 = 2131361974;
        public static final int error3 = 2131361969;
        public static final int error9 = 2131361975;
        public static final int error11 = 2131361965;
        public static final int error12 = 2131361966;
        public static final int error13 = 2131361967;
        private string() {}
        public static final int app_name = 2131361901;
        public static final int error4 = 2131361970;
        public static final int error10 = 2131361964;
        public static final int error5 = 2131361971;
        public static final int time_too_small = 2131362336;
        public static final int lock_off = 2131362066;
        public static final int error6 = 2131361972;
    }

    private R() {
    }

    public static final class style {
        public static final int AppTheme = 2131427332;
        public static final int AppBaseTheme = 2131427331;

        private style() {
        }
    }

}
