package com.quarador.android.widget.iosdialog;

public final class R {

    private R() {
    }

    public static final class anim {
        public static final int iossheet_in = 0x7f010016;
        public static final int iossheet_out = 0x7f010017;

        private anim() {
        }
    }

    public static final class color {
        public static final int ios_bg = 0x7f05004c;
        public static final int ios_blue = 0x7f05004d;
        public static final int ios_btn_normal = 0x7f05004e;
        public static final int ios_btn_press = 0x7f05004f;
        public static final int ios_grey = 0x7f050050;
        public static final int ios_red = 0x7f050051;

        private color() {
        }
    }

    public static final class dimen {
        public static final int ios_dialog_radius = 0x7f060099;
        public static final int ios_sheet_dialog_radius = 0x7f06009a;

        private dimen() {
        }
    }

    public static final class drawable {
        public static final int iosdialog_bg = 0x7f070083;
        public static final int iosdialog_left_btn_normal = 0x7f070084;
        public static final int iosdialog_left_btn_press = 0x7f070085;
        public static final int iosdialog_left_btn_selector = 0x7f070086;
        public static final int iosdialog_right_btn_normal = 0x7f070087;
        public static final int iosdialog_right_btn_press = 0x7f070088;
        public static final int iosdialog_right_btn_selector = 0x7f070089;
        public static final int iosdialog_sigle_btn_normal = 0x7f07008a;
        public static final int iosdialog_sigle_btn_press = 0x7f07008b;
        public static final int iosdialog_sigle_btn_selector = 0x7f07008c;
        public static final int iossheet_bottom_btn_normal = 0x7f07008d;
        public static final int iossheet_bottom_btn_press = 0x7f07008e;
        public static final int iossheet_bottom_btn_selector = 0x7f07008f;
        public static final int iossheet_middle_btn_normal = 0x7f070090;
        public static final int iossheet_middle_btn_press = 0x7f070091;
        public static final int iossheet_middle_btn_selector = 0x7f070092;
        public static final int iossheet_sigle_btn_normal = 0x7f070093;
        public static final int iossheet_sigle_btn_press = 0x7f070094;
        public static final int iossheet_sigle_btn_selector = 0x7f070095;
        public static final int iossheet_top_btn_normal = 0x7f070096;
        public static final int iossheet_top_btn_press = 0x7f070097;
        public static final int iossheet_top_btn_selector = 0x7f070098;

        private drawable() {
        }
    }

    public static final class id {
        public static final int btn_cancel = 0x7f08002c;
        public static final int btn_item = 0x7f08002d;
        public static final int btns_panel = 0x7f08002e;
        public static final int cancel_btn =0x7f080032;
        public static final int confirm_btn = 0x7f080041;
        public static final int dialog_layout =0x7f080052;
        public static final int horizontal_line = 0x7f08007e;
        public static final int line = 0x7f080096;
        public static final int message = 0x7f0800a2;
        public static final int message_layout = 0x7f0800a3;
        public static final int title = 0x7f08011e;
        public static final int vertical_line = 0x7f080135;

        private id() {
        }
    }

    public static final class layout {
        public static final int ios_dialog = 0x7f0b0036;
        public static final int ios_sheet_dialog = 0x7f0b0037;
        public static final int ios_sheet_item = 0x7f0b0038;

        private layout() {
        }
    }

    public static final class string {
        public static final int ios_dialog_default_ok = 0x7f0e0041;
        public static final int iossheet_cancel = 0x7f0e0042;

        private string() {
        }
    }

    public static final class style {
        public static final int ios_dialog_style = 0x7f0f01fe;
        public static final int ios_sheet_anim = 0x7f0f01ff;
        public static final int ios_sheet_style = 0x7f0f0200;

        private style() {
        }
    }

}
