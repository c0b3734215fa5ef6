package app.resources;

/**
 * Menu ids.
 */
public final class MiscIds {

	public static final int activity_crop = 2131492864;
	/**
	 * Assigned in the static block, so this is not a compile-time constant.
	 */
	public static final int menu_managelanguages;

	static {
		menu_managelanguages = 2131492867;
	}
}
