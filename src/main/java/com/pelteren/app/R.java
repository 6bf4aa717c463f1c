package com.pelteren.app;

public final class R {
  private R() {}

  public static final class color {
    private color() {}

    public static final int caliber_blue = 0x7f06003c;
    public static final int caliber_red = 0x7f06003d;
    public static final int ic_launcher_background = 0x7f0600b2;
  }

  public static final class drawable {
    private drawable() {}

    public static final int ic_launcher_foreground = 0x7f0800f7;
    public static final int ic_notification = 0x7f0800ff;
    public static final int launch_screen = 0x7f080102;
    public static final int node_modules_reactnavigation_elements_src_assets_backicon = 0x7f080187;
    public static final int node_modules_reactnavigation_elements_src_assets_backiconmask = 0x7f080188;
    public static final int product_logo_144dp = 0x7f080199;
    public static final int rn_edit_text_material = 0x7f0801a2;
    public static final int src_res_images_browse_library_coach1 = 0x7f0801a9;
    public static final int src_res_images_browse_library_coach2 = 0x7f0801aa;
    public static final int src_res_images_caliber_logo_red = 0x7f0801ab;
    public static final int src_res_images_caliber_logo_type_white = 0x7f0801ac;
    public static final int src_res_images_caliber_logo_white = 0x7f0801ad;
    public static final int src_res_images_freemium_coach_avatar = 0x7f0801ae;
    public static final int src_res_images_freemium_upsell = 0x7f0801af;
    public static final int src_res_images_freemium_upsell_1 = 0x7f0801b0;
    public static final int src_res_images_freemium_upsell_2_1 = 0x7f0801b1;
    public static final int src_res_images_freemium_upsell_2_2 = 0x7f0801b2;
    public static final int src_res_images_freemium_upsell_2_3 = 0x7f0801b3;
    public static final int src_res_images_freemium_upsell_2_4 = 0x7f0801b4;
    public static final int src_res_images_freemium_upsell_2_5 = 0x7f0801b5;
    public static final int src_res_images_freemium_upsell_2_6 = 0x7f0801b6;
    public static final int src_res_images_freemium_upsell_3 = 0x7f0801b7;
    public static final int src_res_images_google_fit_heart = 0x7f0801b8;
    public static final int src_res_images_google_signin_button = 0x7f0801b9;
    public static final int src_res_images_groups_empty_state = 0x7f0801ba;
    public static final int src_res_images_message_empty_state = 0x7f0801bb;
    public static final int src_res_images_png_login_splash_1on1_coaching = 0x7f0801bc;
    public static final int src_res_images_png_login_splash_connect = 0x7f0801bd;
    public static final int src_res_images_png_login_splash_science_based = 0x7f0801be;
    public static final int src_res_images_png_login_splash_visualize = 0x7f0801bf;
    public static final int src_res_images_png_login_splash_weekly_lessons = 0x7f0801c0;
    public static final int src_res_images_registration_create_groups = 0x7f0801c1;
    public static final int src_res_images_registration_notification_card_stack = 0x7f0801c2;
    public static final int src_res_images_upsellquinnphoto = 0x7f0801c3;
    public static final int src_res_images_upselltaylorphoto = 0x7f0801c4;
    public static final int src_res_images_workout_dna = 0x7f0801c5;
  }

  public static final class integer {
    private integer() {}

    public static final int react_native_dev_server_port = 0x7f0b004f;
  }

  public static final class mipmap {
    private mipmap() {}

    public static final int ic_launcher = 0x7f0f0000;
  }

  public static final class raw {
    private raw() {}

    public static final int rest_timer_chime = 0x7f110004;
    public static final int rest_timer_ding = 0x7f110005;
    public static final int src_assets_fonts_circularxxtt_bold = 0x7f110006;
    public static final int src_assets_fonts_circularxxtt_book = 0x7f110007;
  }

  public static final class string {
    private string() {}

    public static final int app_name = 0x7f12001d;
    public static final int default_notification_channel_id = 0x7f120060;
    public static final int default_web_client_id = 0x7f120062;
    public static final int firebase_database_url = 0x7f1200bf;
    public static final int gcm_defaultSenderId = 0x7f1200c0;
    public static final int google_api_key = 0x7f1200c4;
    public static final int google_app_id = 0x7f1200c5;
    public static final int google_crash_reporting_api_key = 0x7f1200c6;
    public static final int google_storage_bucket = 0x7f1200c7;
    public static final int project_id = 0x7f120141;
  }

  public static final class style {
    private style() {}

    public static final int AppTheme = 0x7f130009;
    public static final int AppTheme_Launcher = 0x7f13000a;
  }

  public static final class xml {
    private xml() {}

    public static final int network_security_config = 0x7f150004;
  }
}
