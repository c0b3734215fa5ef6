package com.gallelix.ocrlibrary.language;

/**
 * Receives a FileDownloadTask result on the UI thread.
 */
public interface DownloadCallback
{
    /**
     * Notification that a download finished.
     * 
     * @param success True if the download was successful, otherwise false.
     */
    void onDownloadFinished(boolean success);
}
