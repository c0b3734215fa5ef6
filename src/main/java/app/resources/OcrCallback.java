package app.resources;

/**
 * Callback method for when OCR task is done
 */
public interface OcrCallback {

    /**
     * Called when the job is done
     *
     * @param result The result of the job
     * @param cancel True if it's cancelled by user
     */
    void onResult(String result, boolean cancel);
}
