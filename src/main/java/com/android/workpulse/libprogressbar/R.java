package com.android.workpulse.libprogressbar;

public final class R
{
  private R() {}

  public static final class drawable
  {
    public static final int custom_progress_bg = 2131165343;
    public static final int ic_launcher = 2131165393;
    public static final int spinner_0 = 2131165492;
    public static final int spinner_00 = 2131165493;
    public static final int spinner_01 = 2131165494;
    public static final int spinner_010 = 2131165495;
    public static final int spinner_011 = 2131165496;
    public static final int spinner_02 = 2131165497;
    public static final int spinner_03 = 2131165498;
    public static final int spinner_04 = 2131165499;
    public static final int spinner_05 = 2131165500;
    public static final int spinner_06 = 2131165501;
    public static final int spinner_07 = 2131165502;
    public static final int spinner_08 = 2131165503;
    public static final int spinner_09 = 2131165504;
    public static final int spinner_1 = 2131165505;
    public static final int spinner_10 = 2131165506;
    public static final int spinner_11 = 2131165507;
    public static final int spinner_2 = 2131165508;
    public static final int spinner_3 = 2131165509;
    public static final int spinner_4 = 2131165510;
    public static final int spinner_5 = 2131165511;
    public static final int spinner_6 = 2131165512;
    public static final int spinner_7 = 2131165513;
    public static final int spinner_8 = 2131165514;
    public static final int spinner_9 = 2131165515;

    private drawable() {}
  }

  public static final class menu
  {
    public static final int main = 2131492864;
    public static final int menu_main = 2131492866;

    private menu() {}
  }

  public static final class string
  {
    public static final int action_settings = 2131755059;
    public static final int app_name = 2131755064;

    private string() {}
  }

  public static final class style
  {
    public static final int AppBaseTheme = 2131820562;
    public static final int CustomProgress = 2131820776;

    private style() {}
  }

  public static final class id
  {
    public static final int action_settings = 2131230781;
    public static final int message = 2131231096;
    public static final int spinnerImageView = 2131231254;

    private id() {}
  }

  public static final class anim
  {
    public static final int cycle_7 = 2130771992;
    public static final int shake = 2130772009;
    public static final int spinner = 2130772016;
    public static final int spinner_black = 2130772017;

    private anim() {}
  }

  public static final class dimen
  {
    public static final int activity_horizontal_margin = 2131099735;
    public static final int activity_vertical_margin = 2131099737;

    private dimen() {}
  }

  public static final class layout
  {
    public static final int activity_main = 2131427378;
    public static final int custom_progress = 2131427406;

    private layout() {}
  }
}
