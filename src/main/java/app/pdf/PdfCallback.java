package app.pdf;

/**
 * CreatePdfTask calls this on the main thread after ending the API, and only when API creation
 * succeeded.
 */
public interface PdfCallback {
    /**
     * Callback method to be invoked when Pdf creation is complete.
     * @param success true if pdf created successfully
     */
    public void onDone(boolean success);
}
