/*
 * Integer resource ids kept as constants; TtsSpeaker passes three of them to getString for its
 * toast texts.
 */
package app.speech;

public final class ResourceIds {
  public static final int action_settings =
      2131755072;
  public static final int mt_language_data_missing =
      2131755344;
  public static final int mt_initialize_failed =
      2131755342;
  public static final int mt_initializing_tts =
      2131755343;
  public static final int status_bar_notification_info_overflow =
      2131755657;
}
