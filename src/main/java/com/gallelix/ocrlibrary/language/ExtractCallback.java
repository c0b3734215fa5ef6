package com.gallelix.ocrlibrary.language;

/**
 * Receives an ExtractTask result on the UI thread.
 */
public interface ExtractCallback
{
    /**
     * Notification that an extraction finished.
     * 
     * @param success True if the extraction was successful, otherwise false.
     */
    void onExtractFinished(boolean success);
}
