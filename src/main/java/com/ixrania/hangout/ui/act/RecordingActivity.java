/*
 * Runs a press-and-hold voice recording panel. Touching the record button starts the progress
 * ring, takes a screen-dim wake lock and starts XVoiceRecorder. On release the touch position
 * decides the outcome. Releasing above the button's top edge discards the recording. Otherwise the
 * recording is stopped, and its result code decides between returning the file path as the "data"
 * result and showing an error toast. The wake lock is released on stop, on discard and when
 * starting fails, so it is held only while recording.
 */
package com.ixrania.hangout.ui.act;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixrania.hangout.R;
import com.ixrania.hangout.base.BaseActivity;
import com.ixrania.hangout.util.DensityUtil;
import com.ixrania.hangout.util.XCommonUtil;
import com.ixrania.hangout.util.XLog;
import com.ixrania.hangout.view.CircleTextProgressbar;
import com.ixrania.hangout.voice.XVoiceRecorder;

/**
 * 录音界面
 */
public class RecordingActivity extends BaseActivity {

    protected PowerManager.WakeLock wakeLock;

    private XVoiceRecorder voiceRecorder;

    private View mVRecording;
    private CircleTextProgressbar mCircleTextProgressbar;

    @Override
    protected int getLayoutId() {
        return R.layout.act_recording;
    }

    @Override
    protected void initView() {
        // Called only when the button is released with a positive recording time other than the
        // recorder's no-permission 401. Only the file path is returned, and the length is dropped.
        final XVoiceRecorderCallback callback = new XVoiceRecorderCallback() {
            @Override
            public void onVoiceRecordComplete(String voiceFilePath, int voiceTimeLength) {

                setResult(RESULT_OK, new Intent().putExtra("data", voiceFilePath));
                finish();
            }
        };
        View root = findViewById(R.id.root);
        // Makes the root view a square with sides of 90% of the screen width.
        int width = (int) (DensityUtil.getScreenWidth(this) * 0.9);
        root.setLayoutParams(new FrameLayout.LayoutParams(width, width));

        registerOnClickListener(R.id.iv_cancel);

        mVRecording = findViewById(R.id.iv_recording);
        mVRecording.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return RecordingActivity.this.onPressToSpeakBtnTouch(view, motionEvent, callback);
            }
        });

        mCircleTextProgressbar = findViewById(R.id.ctp);
        mCircleTextProgressbar.bindTimeView((TextView) findViewById(R.id.tv_time));

    }

    @Override
    protected void initData() {
        // SCREEN_DIM_WAKE_LOCK keeps the screen on, though dimmed, while a recording is in
        // progress.
        wakeLock = ((PowerManager) getSystemService(Context.POWER_SERVICE)).newWakeLock(
                PowerManager.SCREEN_DIM_WAKE_LOCK, "com.netease.nim.demo");
        // The handler adds nothing beyond the default Handler behaviour.
        voiceRecorder = new XVoiceRecorder(new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
            }
        });

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.iv_cancel:
                finish();
                break;

            default:
                break;
        }
    }

    public interface XVoiceRecorderCallback {
        void onVoiceRecordComplete(String voiceFilePath, int voiceTimeLength);
    }

    /**
     * Returns true for down, move and up so the view keeps receiving the rest of the gesture. Any
     * other action, such as a cancel, discards the recording and returns false.
     */
    public boolean onPressToSpeakBtnTouch(View v, MotionEvent event, XVoiceRecorderCallback recorderCallback) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                try {
                    v.setPressed(true);
                    mCircleTextProgressbar.start();
                    startRecording();
                } catch (Exception e) {
                    // Anything thrown while starting un-presses the button. Failures inside the
                    // recorder itself are caught and reported in startRecording.
                    v.setPressed(false);
                }
                return true;
            case MotionEvent.ACTION_MOVE: {
                // Move events are only logged. Whether the gesture is discarded is decided on
                // release.
                if (event.getY() < 0) {
                    XLog.showLog("getY 小于0");
                } else {
                    XLog.showLog("getY 不小于0");
                }
                return true;
            }
            case MotionEvent.ACTION_UP:
                v.setPressed(false);
                // A negative y means the finger was lifted above the button's top edge, which
                // cancels the recording instead of keeping it.
                if (event.getY() < 0) {
                    discardRecording();
                } else {
                    try {
                        int recordTime = stopRecoding();
                        // The value 401 from the recorder means the recording permission is
                        // missing. Zero or a negative value means the recording was too short.
                        // Only other positive values produce a result.
                        if (recordTime > 0 && recordTime != 401) {
                            if (recorderCallback != null) {
                                recorderCallback.onVoiceRecordComplete(getVoiceFilePath(),
                                        recordTime);
                            }
                        } else {
                            if (recordTime == 401) {
                                Toast.makeText(RecordingActivity.this, R.string.Recording_without_permission,
                                        Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(RecordingActivity.this, R.string.The_recording_time_is_too_short,
                                        Toast.LENGTH_SHORT).show();
                            }
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(this, R.string.recording_failure, Toast.LENGTH_SHORT).show();
                    }

                }
                return true;
            default:
                discardRecording();
                return false;
        }
    }

    public void startRecording() {
        // Without external storage, the ring started by the touch handler is stopped and recording
        // never begins.
        if (!XCommonUtil.isSdcardExist()) {
            Toast.makeText(this, R.string.recording_need_sdcard_support, Toast.LENGTH_SHORT).show();
            mCircleTextProgressbar.stop();
            return;
        }
        try {
            wakeLock.acquire();
            voiceRecorder.startRecording(this);
        } catch (Exception e) {
            e.printStackTrace();
            // Releasing only when isHeld avoids releasing a wake lock that acquire never took.
            if (wakeLock.isHeld()) {
                wakeLock.release();
            }
            if (voiceRecorder != null) {
                voiceRecorder.discardRecording();
            }
            mCircleTextProgressbar.stop();
            Toast.makeText(this, R.string.recoding_fail, Toast.LENGTH_SHORT)
                    .show();
            return;
        }
    }

    public void discardRecording() {
        if (wakeLock.isHeld()) {
            wakeLock.release();
        }
        try {
            // stop recording
            if (voiceRecorder.isRecording()) {
                voiceRecorder.discardRecording();
                mCircleTextProgressbar.stop();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Releases the wake lock and stops the ring before asking the recorder for its result code, so
     * both are cleared even when that code signals an error.
     */
    public int stopRecoding() {
        if (wakeLock.isHeld()) {
            wakeLock.release();
        }
        mCircleTextProgressbar.stop();
        return voiceRecorder.stopRecoding();
    }

    public String getVoiceFilePath() {
        return voiceRecorder.getVoiceFilePath();
    }
}
