package com.ixrania.hangout.voice;

import android.content.Context;
import android.media.MediaRecorder;
import android.os.Handler;

import java.io.File;
import java.io.IOException;

/**
 * Records an AMR voice file from the microphone into the app's "voice" folder.
 */
public class XVoiceRecorder {
    private MediaRecorder mRecorder;
    private String mPath;
    private long mStart;

    /**
     * The handler would receive level updates; no caller reads them, so none are sent.
     */
    public XVoiceRecorder(Handler handler) {
    }

    /**
     * Throws when the recorder can't start (no microphone or no permission).
     */
    public String startRecording(Context context) throws IOException {
        discardRecording();
        File dir = context.getExternalFilesDir("voice");
        if (dir == null) {
            dir = new File(context.getFilesDir(), "voice");
        }
        dir.mkdirs();
        mPath = new File(dir, System.currentTimeMillis() + ".amr").getAbsolutePath();
        mRecorder = new MediaRecorder();
        mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
        mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
        mRecorder.setAudioChannels(1);
        mRecorder.setAudioSamplingRate(8000);
        mRecorder.setOutputFile(mPath);
        mRecorder.prepare();
        mRecorder.start();
        mStart = System.currentTimeMillis();
        return mPath;
    }

    /**
     * Returns the length in seconds, or 401 when nothing was recorded (no permission).
     */
    public int stopRecoding() {
        if (mRecorder == null) {
            return 0;
        }
        release();
        File file = new File(mPath);
        if (!file.exists() || file.length() == 0) {
            file.delete();
            return 401;
        }
        return (int) ((System.currentTimeMillis() - mStart) / 1000);
    }

    public void discardRecording() {
        if (mRecorder != null) {
            release();
            new File(mPath).delete();
        }
    }

    private void release() {
        try {
            mRecorder.stop();
        } catch (RuntimeException ignored) {
            // stop() throws when nothing was recorded
        }
        mRecorder.release();
        mRecorder = null;
    }

    public boolean isRecording() {
        return mRecorder != null;
    }

    public String getVoiceFilePath() {
        return mPath;
    }
}
