/*
 * Maps layout names to fixed int resource ids held as literal values. Because they are static
 * final compile-time constants, Java inlines each value into the code that uses it, so a changed
 * number only takes effect once those callers are rebuilt. Entries are sorted by name and their
 * values rise with them, and the final class holds no instance state.
 */
package app.resources;

/**
 * Layout ids.
 */
public final class LayoutIds {

	/**
	 * The abc_ entries form one unbroken run of consecutive ids, from 2131427328 to 2131427354,
	 * one per name.
	 */
	public static final int abc_action_bar_title_item = 2131427328;
	public static final int abc_action_bar_up_container = 2131427329;
	public static final int abc_action_menu_item_layout = 2131427330;
	public static final int abc_action_menu_layout = 2131427331;
	public static final int abc_action_mode_bar = 2131427332;
	public static final int abc_action_mode_close_item_material = 2131427333;
	public static final int abc_activity_chooser_view = 2131427334;
	public static final int abc_activity_chooser_view_list_item = 2131427335;
	public static final int abc_alert_dialog_button_bar_material = 2131427336;
	public static final int abc_alert_dialog_material = 2131427337;
	public static final int abc_alert_dialog_title_material = 2131427338;
	public static final int abc_dialog_title_material = 2131427339;
	public static final int abc_expanded_menu_layout = 2131427340;
	public static final int abc_list_menu_item_checkbox = 2131427341;
	public static final int abc_list_menu_item_icon = 2131427342;
	public static final int abc_list_menu_item_layout = 2131427343;
	public static final int abc_list_menu_item_radio = 2131427344;
	public static final int abc_popup_menu_header_item_layout = 2131427345;
	public static final int abc_popup_menu_item_layout = 2131427346;
	public static final int abc_screen_content_include = 2131427347;
	public static final int abc_screen_simple = 2131427348;
	public static final int abc_screen_simple_overlay_action_mode = 2131427349;
	public static final int abc_screen_toolbar = 2131427350;
	public static final int abc_search_dropdown_item_icons_2line = 2131427351;
	public static final int abc_search_view = 2131427352;
	public static final int abc_select_dialog_material = 2131427353;
	public static final int abc_tooltip = 2131427354;
	/**
	 * From here the values jump: 2131427355 to 2131427358 have no constant, and neither do later
	 * gaps such as 2131427364 to 2131427377, so an id cannot be worked out by counting from a
	 * neighbour.
	 */
	public static final int activity_keyvalue_config = 2131427359;
	public static final int activity_main = 2131427360;
	public static final int crop_activity = 2131427363;
	public static final int dialog_add_edit_entry = 2131427378;
	public static final int dialog_filename = 2131427379;
	public static final int filtershow_actionbar = 2131427380;
	public static final int listview_item_row = 2131427382;
	public static final int managelanguages_toolbar = 2131427383;

	// Notification Section >>...
	public static final int notification_action = 2131427385;
	/**
	 * The notification entries under the section marker are consecutive again, 2131427385 through
	 * 2131427399, after skipping 2131427384.
	 */
	public static final int notification_action_tombstone = 2131427386;
	public static final int notification_media_action = 2131427387;
	public static final int notification_media_cancel_action = 2131427388;
	public static final int notification_template_big_media = 2131427389;
	public static final int notification_template_big_media_custom = 2131427390;
	public static final int notification_template_big_media_narrow = 2131427391;
	public static final int notification_template_big_media_narrow_custom = 2131427392;
	public static final int notification_template_custom_big = 2131427393;
	public static final int notification_template_icon_group = 2131427394;
	public static final int notification_template_lines_media = 2131427395;
	public static final int notification_template_media = 2131427396;
	public static final int notification_template_media_custom = 2131427397;
	public static final int notification_template_part_chronometer = 2131427398;
	public static final int notification_template_part_time = 2131427399;

	/**
	 * The select_dialog ids continue straight on from the notification run, starting at
	 * 2131427400.
	 */
	public static final int select_dialog_item_material = 2131427400;
	public static final int select_dialog_multichoice_material = 2131427401;
	public static final int select_dialog_singlechoice_material = 2131427402;
	/**
	 * The last id skips 2131427403, so it sits two above the entry before it.
	 */
	public static final int support_simple_spinner_dropdown_item = 2131427404;
}
