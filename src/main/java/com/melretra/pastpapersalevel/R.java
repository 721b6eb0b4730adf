package com.melretra.pastpapersalevel;

public final class R {
    private R() {}
    public static final class color {
        public static int black = 2131034145;
        public static int blue = 2131034146;
        public static int blue_purple = 2131034147;
        public static int dark_grey = 2131034171;
        public static int dark_grey_transparent = 2131034172;
        public static int default_button_tint = 2131034173;
        public static int green = 2131034221;
        public static int grey = 2131034222;
        public static int ic_launcher_background = 2131034225;
        public static int layout_grey = 2131034227;
        public static int light_grey = 2131034228;
        public static int lightgrey = 2131034229;
        public static int material_green = 2131034714;
        public static int material_seal = 2131034788;
        public static int material_yellow = 2131034800;
        public static int mid_grey = 2131034801;
        public static int primary_bg_color = 2131034862;
        public static int purple = 2131034871;
        public static int red = 2131034872;
        public static int seasonblue = 2131034875;
        public static int secondary_bg_color = 2131034876;
        public static int silver = 2131034881;
        public static int transparent = 2131034891;
        public static int white = 2131034893;
        public static int white_40 = 2131034894;
        public static int yellow = 2131034895;
        private color() {}
    }

    public static final class drawable {
        public static int arrow_circle_up_24px = 2131165303;
        public static int baseline_nightlight_24 = 2131165306;
        public static int baseline_refresh_24 = 2131165307;
        public static int baseline_settings_20 = 2131165308;
        public static int baseline_settings_24 = 2131165309;
        public static int baseline_settings_white_18 = 2131165310;
        public static int baseline_settings_white_20 = 2131165311;
        public static int baseline_settings_white_24 = 2131165312;
        public static int baseline_settings_white_36 = 2131165313;
        public static int baseline_settings_white_48 = 2131165314;
        public static int border = 2131165315;
        public static int brandingppalv = 2131165316;
        public static int check_circle_24px = 2131165325;
        public static int cursor = 2131165347;
        public static int downarrow = 2131165357;
        public static int draw_black_24dp = 2131165358;
        public static int draw_fill0_wght400_grad0_opsz48 = 2131165359;
        public static int edit_note_black_24dp = 2131165360;
        public static int edit_note_fill0_wght400_grad0_opsz48 = 2131165361;
        public static int grade_24px = 2131165365;
        public static int ic_back = 2131165368;
        public static int ic_launcher_background = 2131165374;
        public static int ic_launcher_foreground = 2131165375;
        public static int ic_search = 2131165383;
        public static int icons8_discord = 2131165388;
        public static int ink_eraser_fill1_wght400_grad0_opsz48 = 2131165390;
        public static int ink_highlighter_fill1_wght400_grad0_opsz48 = 2131165391;
        public static int ink_pen_fill1_wght400_grad0_opsz48 = 2131165392;
        public static int light_mode = 2131165393;
        public static int login_icon = 2131165394;
        public static int navigate = 2131165453;
        public static int publish_fill0_wght300_grad200_opsz48 = 2131165468;
        public static int publish_fill0_wght400_grad0_opsz24 = 2131165469;
        public static int rectanger_4 = 2131165470;
        public static int rectangle_3 = 2131165471;
        public static int rectangle_5 = 2131165472;
        public static int rectangle_bg_download = 2131165473;
        public static int rectangular_rounded_red_bg = 2131165474;
        public static int redo_fill1_wght400_grad0_opsz48 = 2131165475;
        public static int report_24px = 2131165476;
        public static int round_favorite_border_24 = 2131165477;
        public static int round_favorite_filled_24 = 2131165478;
        public static int round_signal_cellular_connected_no_internet_0_bar_24 = 2131165479;
        public static int round_sort_24 = 2131165480;
        public static int round_swap_horiz_24 = 2131165481;
        public static int rounded_layout_bg = 2131165482;
        public static int rounded_square = 2131165483;
        public static int save_black_24dp = 2131165484;
        public static int settings_48px = 2131165485;
        public static int share_fill1_wght400_grad0_opsz48 = 2131165486;
        public static int splash_screen_icon_a_level = 2131165487;
        public static int undo_fill1_wght400_grad0_opsz48 = 2131165492;
        public static int uparrow = 2131165493;
        public static int vector = 2131165494;
        private drawable() {}
    }

    public static final class font {
        public static int kanit_black = 2131230720;
        public static int kanit_blackitalic = 2131230721;
        public static int kanit_bold = 2131230722;
        public static int kanit_extrabold = 2131230723;
        public static int kanit_extralight = 2131230724;
        public static int kanit_light = 2131230725;
        public static int kanit_medium = 2131230726;
        public static int kanit_regular = 2131230727;
        public static int kanit_semibold = 2131230728;
        public static int kanit_thin = 2131230729;
        private font() {}
    }

    public static final class id {
        public static int SubjectName = 2131296280;
        public static int back_button = 2131296363;
        public static int backicon = 2131296364;
        public static int buttonPanel = 2131296380;
        public static int cancelButton = 2131296383;
        public static int contentLayout = 2131296412;
        public static int cursor = 2131296421;
        public static int darkmode_switch = 2131296426;
        public static int darkmode_switch_layout = 2131296427;
        public static int definitionDisplay = 2131296436;
        public static int discordbutton = 2131296452;
        public static int down = 2131296454;
        public static int downloadStatusTextView = 2131296455;
        public static int downloadstatus = 2131296456;
        public static int drawButton = 2131296465;
        public static int eraser = 2131296481;
        public static int fav_unfav = 2131296487;
        public static int floatingActionButton = 2131296500;
        public static int formulaeBody = 2131296502;
        public static int formulaeDisplayLayout = 2131296503;
        public static int formulaeHeading = 2131296504;
        public static int formulaeTitle = 2131296505;
        public static int gradethreshold = 2131296512;
        public static int guideline = 2131296518;
        public static int guideline1 = 2131296519;
        public static int highlighter = 2131296522;
        public static int imageButton = 2131296538;
        public static int imageView = 2131296539;
        public static int imageView2 = 2131296540;
        public static int layout_main_content = 2131296555;
        public static int light_dark_mode = 2131296560;
        public static int light_dark_mode_layout = 2131296561;
        public static int madeWithLoveTextView = 2131296570;
        public static int markschemeButton = 2131296571;
        public static int noResultsLayout = 2131296644;
        public static int noResultsTextView = 2131296645;
        public static int nointernettxt = 2131296648;
        public static int nosubfound = 2131296652;
        public static int notes_view = 2131296653;
        public static int page = 2131296666;
        public static int paper = 2131296667;
        public static int paperNumber = 2131296668;
        public static int paperbutton = 2131296669;
        public static int papernametext = 2131296670;
        public static int pdfLayout = 2131296679;
        public static int pdfView = 2131296680;
        public static int pen = 2131296682;
        public static int printButton = 2131296691;
        public static int progressBar = 2131296693;
        public static int recyclerView = 2131296700;
        public static int recyclerViewPapers = 2131296701;
        public static int redo = 2131296703;
        public static int refreshbutton = 2131296704;
        public static int relativeLayout = 2131296705;
        public static int reportButton = 2131296706;
        public static int requestPaper = 2131296707;
        public static int saveButton = 2131296716;
        public static int searchBar = 2131296727;
        public static int searchEditText = 2131296728;
        public static int searchIcon = 2131296729;
        public static int seasonTextView = 2131296754;
        public static int shareButton = 2131296762;
        public static int showdefinition_switch = 2131296769;
        public static int showdefinition_switch_layout = 2131296770;
        public static int sortButton = 2131296779;
        public static int sortIcon = 2131296780;
        public static int spin_kit = 2131296784;
        public static int subjectNameText = 2131296806;
        public static int summer = 2131296809;
        public static int swipeRefreshLayout = 2131296811;
        public static int syllabus_notes_layout = 2131296813;
        public static int syllabus_view = 2131296814;
        public static int textView = 2131296836;
        public static int textView2 = 2131296837;
        public static int textView3 = 2131296838;
        public static int textView4 = 2131296839;
        public static int toolbar = 2131296855;
        public static int toolsLayout = 2131296856;
        public static int topBar = 2131296858;
        public static int txt_darkmode = 2131296873;
        public static int txt_showformulae = 2131296874;
        public static int undo = 2131296876;
        public static int up = 2131296879;
        public static int variant = 2131296881;
        public static int variantTextView = 2131296882;
        public static int winter = 2131296895;
        public static int year = 2131296904;
        public static int yearHeaderTextView = 2131296905;
        public static int yearTextView = 2131296906;
        private id() {}
    }

    public static final class layout {
        public static int about_settings = 2131492892;
        public static int activity_launcher = 2131492893;
        public static int activity_main = 2131492894;
        public static int activity_notes_view = 2131492895;
        public static int activity_paper_detail_view = 2131492896;
        public static int activity_papers_item = 2131492897;
        public static int activity_pdfview = 2131492898;
        public static int activity_pdfview_markscheme = 2131492899;
        public static int activity_search_bar_main_menu = 2131492900;
        public static int activity_search_bar_papers = 2131492901;
        public static int activity_subject_name_item = 2131492902;
        public static int activity_syllabus = 2131492903;
        public static int activity_welcome_page = 2131492904;
        public static int item_definition = 2131492923;
        public static int pdfviewerlayout = 2131492991;
        public static int popup_download_status = 2131492992;
        public static int popup_nointernet = 2131492993;
        public static int popup_sort = 2131492994;
        public static int view_empty = 2131493017;
        public static int view_error = 2131493018;
        public static int view_progress = 2131493019;
        public static int year_header_layout = 2131493021;
        private layout() {}
    }

    public static final class mipmap {
        public static int ic_launcher = 2131623936;
        public static int ic_launcher_background = 2131623937;
        public static int ic_launcher_foreground = 2131623938;
        public static int ic_launcher_round = 2131623939;
        private mipmap() {}
    }

    public static final class raw {
        public static int definitions_database = 2131755008;
        private raw() {}
    }

    public static final class string {
        public static int app_name = 2131820572;
        public static int dark_mode_in_paper_amp_markshceme = 2131820603;
        public static int firebase_database_url = 2131820612;
        public static int gcm_defaultSenderId = 2131820613;
        public static int google_api_key = 2131820614;
        public static int google_app_id = 2131820615;
        public static int google_crash_reporting_api_key = 2131820616;
        public static int google_storage_bucket = 2131820617;
        public static int lorem_ipsum = 2131820623;
        public static int made_with_by_salman_tariq = 2131820639;
        public static int markscheme = 2131820640;
        public static int page = 2131820726;
        public static int paper = 2131820727;
        public static int pdf_name = 2131820733;
        public static int project_id = 2131820735;
        public static int save = 2131820736;
        public static int settings = 2131820741;
        public static int title_activity_syllabus = 2131820748;
        private string() {}
    }

    public static final class style {
        public static int AppTheme = 2131886089;
        public static int BlackTheme = 2131886370;
        public static int FabStyle = 2131886374;
        public static int Theme_App_Starting = 2131886689;
        private style() {}
    }

    public static final class xml {
        public static int backup_rules = 2132017152;
        public static int data_extraction_rules = 2132017153;
        public static int file_paths = 2132017154;
        private xml() {}
    }
}
