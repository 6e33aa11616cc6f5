package com.jaltara.snapwhen;

public final class R {
    private R() {
    }

    public static final class drawable {
        public static int app_logo = 0x7f07004f;
        public static int auth_bg = 0x7f070050;
        public static int background = 0x7f070051;
        public static int foreground = 0x7f07005c;
        public static int ic_launcher_bg_layer = 0x7f070063;
        public static int ic_launcher_fg_layer = 0x7f070064;
        public static int ic_location_pin = 0x7f070065;
        public static int ic_nav_amap = 0x7f070066;
        public static int ic_nav_baidumap = 0x7f070067;
        public static int ic_nav_qqmap = 0x7f070068;
        public static int ic_qrcode_placeholder = 0x7f070069;
        public static int ic_splash_logo = 0x7f07006a;
        public static int snapwhen_icon_v1_216 = 0x7f070079;
        public static int sunrise_loading_1 = 0x7f07007a;
        public static int sunrise_loading_2 = 0x7f07007b;
        public static int sunrise_loading_3 = 0x7f07007c;
        public static int sunset_banner = 0x7f07007d;
        public static int sunset_loading_1 = 0x7f07007e;
        public static int sunset_loading_2 = 0x7f07007f;
        public static int sunset_loading_3 = 0x7f070080;
        public static int sunset_low_score = 0x7f070081;

        private drawable() {
        }
    }

    public static final class mipmap {
        public static int ic_launcher = 0x7f0c0000;
        public static int ic_launcher_round = 0x7f0c0001;

        private mipmap() {
        }
    }

    public static final class color {
        public static int brand_primary = 0x7f050022;
        public static int brand_primary_dark = 0x7f050023;
        public static int start_window_background = 0x7f050054;
        public static int aura_background = 0x7f05001d;

        private color() {
        }
    }

    public static final class style {
        public static int Theme_Snapwhen = 0x7f0e0116;
        public static int Theme_Snapwhen_Splash = 0x7f0e0117;

        private style() {
        }
    }

    public static final class string {
        public static int app_name = 0x7f0d001c;
        public static int app_name_debug = 0x7f0d001d;
        public static int cd_avatar = 0x7f0d0025;
        public static int cd_back = 0x7f0d0026;
        public static int common_cancel = 0x7f0d0029;
        public static int common_confirm = 0x7f0d002a;
        public static int common_empty = 0x7f0d002b;
        public static int common_loading = 0x7f0d002c;
        public static int common_network_error = 0x7f0d002d;
        public static int common_retry = 0x7f0d002e;
        public static int perm_location_desc = 0x7f0d006f;
        public static int perm_location_title = 0x7f0d0070;
        public static int perm_notification_desc = 0x7f0d0071;
        public static int perm_notification_title = 0x7f0d0072;
        public static int perm_storage_desc = 0x7f0d0073;
        public static int perm_storage_title = 0x7f0d0074;
        public static int privacy_agree = 0x7f0d0075;
        public static int privacy_disagree = 0x7f0d0076;
        public static int privacy_disagree_hint = 0x7f0d0077;
        public static int privacy_summary = 0x7f0d0078;
        public static int privacy_title = 0x7f0d0079;
        public static int splash_loading = 0x7f0d007e;
        public static int tab_discover = 0x7f0d0085;
        public static int tab_home = 0x7f0d0086;
        public static int tab_profile = 0x7f0d0087;

        private string() {
        }
    }

    public static final class xml {
        public static int backup_rules = 0x7f100000;
        public static int data_extraction_rules = 0x7f100001;
        public static int file_paths = 0x7f100002;
        public static int network_security_config = 0x7f100003;

        private xml() {
        }
    }
}
