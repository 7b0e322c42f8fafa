package com.pririvik.hub;

/**
 * Helper class that exposes resource IDs used by the generated code at runtime.
 *
 * For example, a {@code transparent} color in {@code values/colors.xml} will result in {@code
 * R.color.transparent} being generated here and it's value can be by accessed by
 * {@code getResources().getColor(R.color.transparent)} or
 * {@code getContext().getColor(R.color.transparent)} for example.
 *
 * <p>Resource IDs are constants, with their type represented by an {@code int}.
 */
public final class R {
  private R() {}

  /**
   * Helper class that exposes color resource IDs used by the generated code at runtime.
   */
  public static final class color {
    private color() {}

    public static int black = 0x7f030002;

    public static int ic_launcher_background = 0x7f030005;

    public static int purple_200 = 0x7f030008;

    public static int purple_500 = 0x7f030009;

    public static int purple_700 = 0x7f03000a;

    public static int teal_200 = 0x7f03000b;

    public static int teal_700 = 0x7f03000c;

    public static int white = 0x7f03000f;
  }

  /**
   * Helper class that exposes drawable resource IDs used by the generated code at runtime.
   */
  public static final class drawable {
    private drawable() {}

    public static int ic_launcher_foreground = 0x7f050007;
  }

  /**
   * Helper class that exposes mipmap resource IDs used by the generated code at runtime.
   */
  public static final class mipmap {
    private mipmap() {}

    public static int ic_launcher = 0x7f090000;

    public static int ic_launcher_round = 0x7f090001;
  }

  /**
   * Helper class that exposes string resource IDs used by the generated code at runtime.
   */
  public static final class string {
    private string() {}

    public static int app_name = 0x7f0a0001;
  }

  /**
   * Helper class that exposes style resource IDs used by the generated code at runtime.
   */
  public static final class style {
    private style() {}

    public static int Theme_PririvikHub = 0x7f0b000a;
  }

  /**
   * Helper class that exposes xml resource IDs used by the generated code at runtime.
   */
  public static final class xml {
    private xml() {}

    public static int backup_rules = 0x7f0d0000;

    public static int data_extraction_rules = 0x7f0d0001;

    public static int file_paths = 0x7f0d0002;
  }
}
