package com.sellador.atelier;

/** Resource identifiers. */
public final class R {
  private R() {}

  public static final class drawable {
    private drawable() {}
    public static int bridal_edit = 0x7f010000;
    public static int campaign = 0x7f010001;
    public static int celeste = 0x7f010002;
    public static int children = 0x7f010003;
    public static int fleur_rose = 0x7f010004;
    public static int handbag = 0x7f010005;
    public static int ic_launcher = 0x7f010006;
    public static int petal = 0x7f010007;
    public static int rosa = 0x7f010008;
  }

  public static final class id {
    private id() {}
    public static int language_picker = 0x7f020000;
    public static int main_content = 0x7f020001;
    public static int shop_button = 0x7f020002;
  }

  public static final class style {
    private style() {}
    public static int AppTheme = 0x7f040000;
  }

  public static final class string {
    private string() {}
    public static int app_name = 0x7f030000;
  }

  public static final class xml {
    private xml() {}
    public static int data_extraction_rules = 0x7f050000;
  }
}
