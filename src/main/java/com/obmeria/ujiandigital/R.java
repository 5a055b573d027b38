package com.obmeria.ujiandigital;

/** Android resource identifiers. */
public final class R {
  private R() {}

  public static final class string {
    public static int app_name = 2131755036;
    private string() {}
  }

  public static final class color {
    public static int background = 2131034142;
    public static int primary = 2131035071;
    public static int primary_dark = 2131035072;
    public static int primary_light = 2131035075;
    public static int accent = 2131034137;
    public static int surface = 2131035088;
    public static int text_primary = 2131035095;
    public static int text_secondary = 2131035096;
    public static int divider = 2131034222;
    private color() {}
  }

  public static final class id {
    public static int btnScanQr = 2131230842;
    public static int btnInputLink = 2131230839;
    public static int btnUjianGuru = 2131230843;
    public static int btnHome = 2131230838;
    public static int btnHistoryOpen = 2131230837;
    public static int btnExit = 2131230835;
    public static int txtUjianTerakhir = 2131231282;
    public static int btnLanjutUjian = 2131230840;
    public static int txtHistoryDate = 2131231276;
    public static int animationExam = 2131230802;
    public static int bannerContainer = 2131230817;
    public static int examWebView = 2131230931;
    public static int timerProgress = 2131231255;
    public static int txtTimer = 2131231280;
    public static int btnRefresh = 2131230841;
    public static int historyContainer = 2131230967;
    public static int txtTotalRiwayat = 2131231281;
    public static int imgHistoryIcon = 2131230981;
    public static int txtHistoryTitle = 2131231277;
    public static int navHome = 2131231072;
    public static int navHistory = 2131231071;
    public static int navScanQr = 2131231073;
    public static int btnHapusRiwayat = 2131230836;
    public static int imgLogo = 2131230982;
    public static int loadingProgress = 2131231005;
    public static int txtError = 2131231275;
    public static int txtNavHistory = 2131231278;
    public static int txtNavHome = 2131231279;
    private id() {}
  }

  public static final class xml {
    public static int backup_rules = 2131951616;
    public static int data_extraction_rules = 2131951617;
    private xml() {}
  }

  public static final class style {
    public static int Base_Theme_UjianDigitalPintar = 2131820671;
    public static int Theme_UjianDigitalPintar = 2131821395;
    private style() {}
  }

  public static final class layout {
    public static int activity_main = 2131427358;
    public static int activity_exam_browser = 2131427356;
    public static int activity_history = 2131427357;
    public static int item_history_exam = 2131427382;
    private layout() {}
  }

  public static final class drawable {
    public static int ic_launcher_background = 2131165359;
    public static int ic_launcher_foreground = 2131165360;
    public static int ic_qr_code_scanner = 2131165369;
    public static int logo_splash = 2131165373;
    public static int ic_arrow_forward = 2131165344;
    public static int logo = 2131165371;
    public static int ic_home = 2131165357;
    public static int ic_history = 2131165355;
    public static int ic_history_white = 2131165356;
    private drawable() {}
  }

  public static final class mipmap {
    public static int ic_launcher = 2131558400;
    public static int ic_launcher_round = 2131558402;
    public static int ic_launcher_foreground = 2131558401;
    private mipmap() {}
  }

  public static final class raw {
    public static int coding_exam = 2131689472;
    public static int student = 2131689473;
    private raw() {}
  }
}
