package app.resources;

/**
 * View ids.
 */
public final class ViewIds {

	/**
	 * Fields with an initializer are compile-time constants, so other classes copy the number when
	 * they are built. Changing a value here means every class that uses it has to be rebuilt.
	 */
	public static final int action0 = 2131296262;
	public static final int action_bar = 2131296263;
	public static final int action_bar_activity_content = 2131296264;
	public static final int action_bar_container = 2131296265;
	public static final int action_bar_root = 2131296266;
	public static final int action_bar_spinner = 2131296267;
	public static final int action_bar_subtitle = 2131296268;
	public static final int action_bar_title = 2131296269;
	public static final int action_container = 2131296270;
	public static final int action_context_bar = 2131296271;
	public static final int action_divider = 2131296276;
	/**
	 * action_help has no initializer and gets its value in the static block below. That makes it a
	 * runtime value, not a constant expression, so it cannot be used as a switch case label.
	 */
	public static final int action_help;
	public static final int action_image = 2131296279;
	public static final int action_menu_divider = 2131296280;
	public static final int action_menu_presenter = 2131296281;
	public static final int action_mode_bar = 2131296282;
	public static final int action_mode_bar_stub = 2131296283;
	public static final int action_mode_close_button = 2131296284;
	public static final int action_save = 2131296286;
	public static final int action_text = 2131296293;
	public static final int actions = 2131296294;
	public static final int activity_chooser_view_content = 2131296295;
	public static final int add = 2131296297;
	public static final int alertTitle = 2131296298;
	public static final int async = 2131296302;
	public static final int blocking = 2131296306;
	public static final int bottom = 2131296307;
	public static final int btn_add_pattern = 2131296308;
	public static final int btn_key = 2131296312;
	public static final int btn_load_config = 2131296313;
	public static final int btn_reset_pattern = 2131296318;
	public static final int btn_rotateleft = 2131296319;
	public static final int btn_rotateright = 2131296320;
	public static final int btn_save_config = 2131296321;
	public static final int buttonPanel = 2131296325;
	public static final int cancel_action = 2131296326;
	public static final int checkbox = 2131296330;
	public static final int chronometer = 2131296331;
	public static final int contentPanel = 2131296336;
	public static final int cropView = 2131296338;
	public static final int custom = 2131296339;
	public static final int customPanel = 2131296340;
	public static final int decor_content_parent = 2131296341;
	public static final int default_activity_button = 2131296342;
	public static final int edit_query = 2131296350;
	public static final int end = 2131296351;
	public static final int end_padder = 2131296352;
	public static final int et_filename = 2131296355;
	/**
	 * Like action_help, this and the next field are assigned in the static block. Other classes
	 * read them at run time instead of copying the number.
	 */
	public static final int et_original_characters;
	public static final int et_replacement_characters;
	public static final int expand_activities_button = 2131296361;
	public static final int expanded_menu = 2131296362;
	public static final int filtershow_done = 2131296366;
	public static final int forever = 2131296368;
	public static final int home = 2131296371;
	public static final int icon = 2131296373;
	public static final int icon_group = 2131296374;
	public static final int image = 2131296376;
	public static final int info = 2131296378;
	public static final int italic = 2131296379;
	public static final int left = 2131296383;
	public static final int line1 = 2131296384;
	public static final int line3 = 2131296385;
	public static final int listMode = 2131296386;
	public static final int listView = 2131296387;
	public static final int list_item = 2131296388;
	public static final int loading = 2131296389;
	public static final int mainPanel = 2131296390;
	public static final int mainTable = 2131296391;
	public static final int mainView = 2131296392;
	public static final int media_actions = 2131296394;
	public static final int message = 2131296395;
	public static final int multiply = 2131296399;
	public static final int none = 2131296407;
	public static final int normal = 2131296408;
	public static final int notification_background = 2131296409;
	public static final int notification_main_column = 2131296410;
	public static final int notification_main_column_container = 2131296411;
	public static final int parentPanel = 2131296413;
	public static final int progress_circular = 2131296416;
	public static final int progress_horizontal = 2131296417;
	public static final int radio = 2131296418;
	public static final int right = 2131296419;
	public static final int right_icon = 2131296420;
	public static final int right_side = 2131296421;
	public static final int screen = 2131296425;
	public static final int scrollIndicatorDown = 2131296427;
	public static final int scrollIndicatorUp = 2131296428;
	public static final int scrollView = 2131296429;
	public static final int search_badge = 2131296431;
	public static final int search_bar = 2131296432;
	public static final int search_button = 2131296433;
	public static final int search_close_btn = 2131296434;
	public static final int search_edit_frame = 2131296435;
	public static final int search_go_btn = 2131296436;
	public static final int search_mag_icon = 2131296437;
	public static final int search_plate = 2131296438;
	public static final int search_src_text = 2131296439;
	public static final int search_voice_btn = 2131296440;
	public static final int select_dialog_listview = 2131296443;
	public static final int shortcut = 2131296444;
	public static final int spacer = 2131296453;
	public static final int split_action_bar = 2131296454;
	public static final int src_atop = 2131296455;
	public static final int src_in = 2131296456;
	public static final int src_over = 2131296457;
	public static final int start = 2131296458;
	public static final int status_bar_latest_event_content = 2131296459;
	public static final int submenuarrow = 2131296460;
	public static final int submit_area = 2131296461;
	public static final int tabMode = 2131296462;
	public static final int tag_transition_group = 2131296463;
	public static final int text = 2131296464;
	public static final int text2 = 2131296465;
	public static final int textSpacerNoButtons = 2131296466;
	public static final int textSpacerNoTitle = 2131296467;
	public static final int time = 2131296471;
	public static final int title = 2131296472;
	public static final int titleDividerNoCustom = 2131296473;
	public static final int title_template = 2131296474;
	/**
	 * toolbar is a blank final. It is assigned in the static block, not here, so it is not a
	 * compile-time constant.
	 */
	public static final int toolbar;
	public static final int top = 2131296476;
	public static final int topPanel = 2131296477;
	public static final int tv_text = 2131296487;
	public static final int uniform = 2131296489;
	public static final int up = 2131296490;
	public static final int wrap_content = 2131296495;

	static {
		// Each blank final must be assigned exactly once in this block, or the class does not
		// compile. The values can be read only after the class has been initialized.
		action_help = 2131296278;
		et_original_characters = 2131296357;
		et_replacement_characters = 2131296358;
		toolbar = 2131296475;
	}
}
