/*
 * Callbacks through which Recorder reports status, connection info, byte counts, file splits,
 * titles, errors and stopping.
 */
package com.velbebex.shoutcastrecorder;

public interface RecorderEvents {
    public void onNewFileTitle(String fileName);
    public void onSplitFile(String fileName);
    public void onStop();
    public void onConnect(ICYInformation info);
    public void onCriticalError(String message);
    public void onStatus(String message);
    public void onReadBytesInterval(int readCount);
}
