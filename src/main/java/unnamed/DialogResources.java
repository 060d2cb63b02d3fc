/*
 * Groups four resource ids in Dialog, with named index constants 0 to 3 selecting each entry of
 * that array.
 */
package unnamed;

public final class DialogResources {
  public static final int[] Dialog = {0x7f040000, 0x7f040001, 0x7f040002, 0x7f040003};
  public static final int Dialog_DialogSpotColor = 0;
  public static final int Dialog_DialogSpotCount = 1;

  public static final int Dialog_DialogTitleAppearance = 2;
  public static final int Dialog_DialogTitleText = 3;
}
