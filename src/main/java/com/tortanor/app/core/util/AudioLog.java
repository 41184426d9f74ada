package com.tortanor.app.core.util;

import android.util.Log;

/**
 * Logs messages of the audio recorder
 */
public class AudioLog {

    /**
     * Writes at info level under the "AudioRecorder" tag and returns what Log.i returns.
     */
    public static int log(final String message) {
        return Log.i("AudioRecorder", message);
    }

}
