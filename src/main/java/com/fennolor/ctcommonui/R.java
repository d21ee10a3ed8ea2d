package com.fennolor.ctcommonui;

public final class R {

    public static final class drawable {
        public static final int ic_launcher = 2130837522;
    }

    public static final class id {
        public static final int install_services_btn = 2131099682;
        public static final int textViewMsg = 2131099683;
    }

    public static final class layout {
        public static final int services_installer_layout = 2130903048;
    }

    public static final class string {
        public static final int get_from_google_play = 2130968578;
        public static final int services_need_update = 2130968577;
        public static final int services_not_installed = 2130968576;
        public static final int update_from_google_play = 2130968579;
    }

    public static final class style {
        public static final int AppBaseTheme = 2131034112;
        public static final int AppTheme = 2131034113;
    }
}
