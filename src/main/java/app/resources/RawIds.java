/*
 * Fixed raw resource ids; CreatePdfTask resolves pdf_ttf and pdf_ttx by name instead.
 */
package app.resources;

/**
 * Raw resource ids.
 */
public final class RawIds {

	public static final int english_trained_data = 2131689472;
	public static final int pdf_ttf = 2131689473;
	public static final int pdf_ttx = 2131689474;
}
