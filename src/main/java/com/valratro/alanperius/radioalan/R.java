package com.valratro.alanperius.radioalan;

public final class R {
    private R() {}
    public static final class color {
        private color() {}
        public static int black = 2131099681;
        public static int colorAccent = 2131099698;
        public static int colorPrimary = 2131099699;
        public static int colorPrimaryDark = 2131099700;
        public static int grey = 2131099766;
        public static int white = 2131100445;
    }
    public static final class dimen {
        private dimen() {}
        public static int standings_col_num_width = 2131166009;
        public static int standings_col_pos_width = 2131166010;
        public static int standings_col_team_width = 2131166011;
        public static int standings_sep_padding = 2131166012;
    }
    public static final class drawable {
        private drawable() {}
        public static int channels4_banner = 2131230852;
        public static int channels4_banner2 = 2131230853;
        public static int channels4_banner3 = 2131230854;
        public static int circled_background = 2131230855;
        public static int ic_launcher_background = 2131230965;
        public static int ic_launcher_foreground = 2131230966;
        public static int mipt_planet = 2131230996;
        public static int mipt_planet_copia = 2131230997;
        public static int pause = 2131231048;
        public static int play = 2131231049;
    }
    public static final class id {
        private id() {}
        public static int TX3 = 2131361806;
        public static int bottomBanner = 2131361890;
        public static int bottomNav = 2131361891;
        public static int btnOpenScores = 2131361901;
        public static int btnPlayPause = 2131361902;
        public static int contentScroll = 2131361933;
        public static int divider = 2131361965;
        public static int guideline = 2131362068;
        public static int guideline85 = 2131362069;
        public static int hsStandings = 2131362076;
        public static int icon = 2131362077;
        public static int linearLayout = 2131362103;
        public static int linearLayout2 = 2131362104;
        public static int linearLayout3 = 2131362105;
        public static int loadingBand = 2131362108;
        public static int loadingGremio = 2131362109;
        public static int loadingGrenal = 2131362110;
        public static int loadingInter = 2131362111;
        public static int message = 2131362140;
        public static int miptPlanet = 2131362143;
        public static int miptPlanet2 = 2131362144;
        public static int miptPlanetAbc = 2131362145;
        public static int nav_standings = 2131362177;
        public static int notificationPauseButton = 2131362193;
        public static int notificationPlayButton = 2131362194;
        public static int otherStations = 2131362216;
        public static int playAbc = 2131362232;
        public static int playButton = 2131362233;
        public static int playButton2 = 2131362234;
        public static int playButtonBand = 2131362235;
        public static int playButtonGremio = 2131362236;
        public static int playButtonGrenal = 2131362237;
        public static int playButtonInter = 2131362238;
        public static int progress = 2131362242;
        public static int progressPlay = 2131362243;
        public static int recycler = 2131362249;
        public static int recyclerMatches = 2131362250;
        public static int recyclerStandings = 2131362251;
        public static int seekBarAbc = 2131362280;
        public static int seekBarBand = 2131362281;
        public static int seekBarGaucha = 2131362282;
        public static int seekBarGremio = 2131362283;
        public static int seekBarGrenal = 2131362284;
        public static int seekBarGuaiba = 2131362285;
        public static int seekBarInter = 2131362286;
        public static int seekVolume = 2131362287;
        public static int sep1 = 2131362291;
        public static int sep2 = 2131362292;
        public static int sep3 = 2131362293;
        public static int sep4 = 2131362294;
        public static int sep5 = 2131362295;
        public static int sep6 = 2131362296;
        public static int sep7 = 2131362297;
        public static int spinnerCompetition = 2131362316;
        public static int spinnerTeam = 2131362317;
        public static int tableContainer = 2131362342;
        public static int textAbc = 2131362358;
        public static int textView = 2131362364;
        public static int textView10 = 2131362365;
        public static int textView11 = 2131362366;
        public static int textView2 = 2131362367;
        public static int textView3 = 2131362368;
        public static int textView4 = 2131362369;
        public static int textView5 = 2131362370;
        public static int textView6 = 2131362371;
        public static int textView7 = 2131362372;
        public static int textView8 = 2131362373;
        public static int textView9 = 2131362374;
        public static int textViewBand = 2131362375;
        public static int textViewGremio = 2131362376;
        public static int textViewGrenal = 2131362377;
        public static int textViewInter = 2131362378;
        public static int textViewt = 2131362379;
        public static int title = 2131362391;
        public static int tituloRadioAbc = 2131362394;
        public static int tvD = 2131362407;
        public static int tvE = 2131362408;
        public static int tvGC = 2131362409;
        public static int tvGM = 2131362410;
        public static int tvLine1 = 2131362411;
        public static int tvLine2 = 2131362412;
        public static int tvName = 2131362413;
        public static int tvNextDate = 2131362414;
        public static int tvNextTeams = 2131362415;
        public static int tvNextTitle = 2131362416;
        public static int tvPJ = 2131362417;
        public static int tvPos = 2131362418;
        public static int tvPts = 2131362419;
        public static int tvSG = 2131362420;
        public static int tvTeam = 2131362421;
        public static int tvV = 2131362422;
        public static int viewPager = 2131362430;
    }
    public static final class layout {
        private layout() {}
        public static int activity_main = 2131558428;
        public static int activity_scores = 2131558429;
        public static int activity_stations = 2131558430;
        public static int fragment_matches = 2131558461;
        public static int fragment_standings = 2131558462;
        public static int item_match = 2131558463;
        public static int item_standing = 2131558464;
        public static int item_standing_header = 2131558465;
        public static int item_station = 2131558466;
        public static int radio_foreground_service_notification = 2131558533;
    }
    public static final class menu {
        private menu() {}
        public static int menu_scores_bottom = 2131689472;
    }
    public static final class mipmap {
        private mipmap() {}
        public static int ic_launcher = 2131755008;
        public static int ic_launcher_foreground = 2131755009;
        public static int ic_launcher_round = 2131755010;
        public static int pause = 2131755011;
        public static int play = 2131755012;
        public static int radio_app = 2131755013;
    }
    public static final class string {
        private string() {}
        public static int alert_dados_message = 2131886107;
        public static int alert_dados_title = 2131886108;
        public static int app_name = 2131886110;
        public static int btn_open_scores = 2131886118;
        public static int dados_recebidos = 2131886142;
        public static int default_web_client_id = 2131886143;
        public static int firebase_database_url = 2131886205;
        public static int football_data_api_token = 2131886206;
        public static int gcm_defaultSenderId = 2131886207;
        public static int google_api_key = 2131886208;
        public static int google_app_id = 2131886209;
        public static int google_crash_reporting_api_key = 2131886210;
        public static int google_storage_bucket = 2131886211;
        public static int loading = 2131886215;
        public static int missing_api_key = 2131886254;
        public static int no_data = 2131886320;
        public static int no_internet = 2131886321;
        public static int project_id = 2131886337;
        public static int radio_band_rs = 2131886338;
        public static int radio_gaucha = 2131886339;
        public static int radio_gremio = 2131886340;
        public static int radio_grenal = 2131886341;
        public static int radio_guaiba = 2131886342;
        public static int radio_only_on_match_days = 2131886343;
        public static int select_competition = 2131886355;
        public static int select_team = 2131886356;
        public static int senApk = 2131886357;
        public static int tab_matches = 2131886361;
        public static int tab_standings = 2131886362;
        public static int team_gremio_id = 2131886363;
        public static int team_inter_id = 2131886364;
        public static int title_scores = 2131886365;
        public static int uso_dados = 2131886366;
    }
    public static final class style {
        private style() {}
        public static int AppTheme = 2131951627;
    }
    public static final class xml {
        private xml() {}
        public static int automotive_app_desc = 2132082688;
    }
}
