package com.dortero.android.ratemyapp;

public final class R {
    public static final class drawable {
        public static final int ic_action_search=0x7f020054;
        public static final int ic_launcher=0x7f02006b;
    }
    public static final class id {
        public static final int do_not_show=0x7f09004c;
        public static final int message=0x7f09004b;
    }
    public static final class layout {
        public static final int dialog=0x7f03000b;
    }
    public static final class string {
        public static final int app_name=0x7f070000;
        public static final int dialog_message=0x7f070001;
    }
    public static final class style {
        public static final int AppTheme=0x7f080000;
    }
}
