package app.dewarp;

/**
 * onPostExecute calls this once, on the main thread, after dismissing the progress dialog, and
 * only if a listener was given.
 */
public interface DewarpCallback {
    /**
     * Callback method to be invoked when dewarping is complete.
     * 
     * @param success
     *            true if image saved successfully
     */
    public void onDone(boolean success);
}
