/*
 * Holds two fixed menu resource ids as compile-time int constants.
 */
package app.resources;

/**
 * Menu ids.
 */
public final class MiscIds {

	public static final int activity_crop = 2131492864;
	public static final int menu_managelanguages = 2131492867;
}
