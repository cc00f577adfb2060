/*
 * Play/stop button for an audio clip, plus an optional upload button, both from view_audio.
 * Playback uses the local file set by setAudioFile when present, otherwise the url. After each
 * change, update rewrites the play label as none, stop or play, depending on whether a source
 * exists and whether mPlayer is live. A non-null mPlayer means playback is in progress; release
 * clears it on stop, completion, error and detach.
 */
package com.ixrania.hangout.widget;

import android.content.Context;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixrania.hangout.R;
import com.ixrania.hangout.util.XToast;

import java.io.File;

/**
 * A voice introduction: plays the uploaded url or a new local recording; type 0 adds a record
 * button.
 */
public class XAudioView extends LinearLayout implements View.OnClickListener {
    private final TextView mTvPlay;
    private String mUrl;
    private File mFile;
    private MediaPlayer mPlayer;
    private OnAudioViewClickListener mListener;

    public interface OnAudioViewClickListener {
        void onUploadClick();

        void onPlayClick(File localFile);
    }

    public XAudioView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER_VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.view_audio, this, true);
        mTvPlay = findViewById(R.id.tv_play);
        mTvPlay.setOnClickListener(this);
        findViewById(R.id.tv_upload).setOnClickListener(this);
        update();
    }

    public void initType(int type) {
        findViewById(R.id.tv_upload).setVisibility(type == 0 ? VISIBLE : GONE);
    }

    public void setOnAudioViewClickListener(OnAudioViewClickListener l) {
        mListener = l;
    }

    public void setAudioUrl(String url) {
        mUrl = url;
        update();
    }

    public void setAudioFile(File file) {
        mFile = file;
        update();
    }

    /**
     * The new recording's path, else the uploaded url, else null.
     */
    public String getEditAudio() {
        // TextUtils.isEmpty treats an empty url the same as null.
        return mFile != null ? mFile.getAbsolutePath() : TextUtils.isEmpty(mUrl) ? null : mUrl;
    }

    private void update() {
        mTvPlay.setText(getEditAudio() == null ? R.string.audio_none : mPlayer != null ? R.string.audio_stop : R.string.audio_play);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_upload) {
            if (mListener != null) {
                mListener.onUploadClick();
            }
        } else if (mPlayer != null) {
            release();
        } else if (getEditAudio() != null) {
            if (mListener != null) {
                // Passes mFile, which is null when the clip comes from the url.
                mListener.onPlayClick(mFile);
            }
            try {
                mPlayer = new MediaPlayer();
                mPlayer.setDataSource(getEditAudio());
                mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        mp.start();
                    }
                });
                mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        release();
                    }
                });
                // Preparation is asynchronous and start runs in onPrepared. Because mPlayer is
                // already set, the stop label shows before playback begins.
                mPlayer.prepareAsync();
            } catch (Exception e) {
                // A failing data source frees the half-built player, so the next tap starts fresh,
                // and a failure toast is shown.
                release();
                XToast.showShort(R.string.audio_fail);
            }
        }
        update();
    }

    private void release() {
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
        }
        update();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Frees the player when the view leaves the window, so audio does not keep playing for a
        // screen that is gone.
        release();
    }
}
