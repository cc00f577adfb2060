// Stand-in for PictureSelector 2.x: PictureSelectionModel (the picker's options).
package com.luck.picture.lib;

import android.content.Intent;

import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.entity.LocalMedia;

import java.util.ArrayList;
import java.util.List;

public class PictureSelectionModel {
    private final PictureSelector selector;
    private int themeStyleId;
    private int maxSelectNum = 9;
    private int minSelectNum;
    private int imageSpanCount = 4;
    private int selectionMode = PictureConfig.MULTIPLE;
    private boolean camera = true;
    private boolean compress;
    private String compressSavePath;
    private int minimumCompressSize = 100;
    private ArrayList<LocalMedia> selection = new ArrayList<>();

    PictureSelectionModel(PictureSelector selector) {
        this.selector = selector;
    }

    public PictureSelectionModel themeStyle(int themeStyleId) { this.themeStyleId = themeStyleId; return this; }

    public PictureSelectionModel maxSelectNum(int n) { maxSelectNum = n; return this; }

    public PictureSelectionModel minSelectNum(int n) { minSelectNum = n; return this; }

    public PictureSelectionModel imageSpanCount(int n) { imageSpanCount = n; return this; }

    public PictureSelectionModel selectionMode(int mode) { selectionMode = mode; return this; }

    public PictureSelectionModel isCamera(boolean camera) { this.camera = camera; return this; }

    public PictureSelectionModel compress(boolean compress) { this.compress = compress; return this; }

    public PictureSelectionModel compressSavePath(String path) { compressSavePath = path; return this; }

    public PictureSelectionModel minimumCompressSize(int kb) { minimumCompressSize = kb; return this; }

    public PictureSelectionModel selectionMedia(List<LocalMedia> list) {
        selection = list == null ? new ArrayList<LocalMedia>() : new ArrayList<>(list);
        return this;
    }

    // Options this picker has no use for (images only, no crop, no zoom animation).
    public PictureSelectionModel previewImage(boolean b) { return this; }

    public PictureSelectionModel previewVideo(boolean b) { return this; }

    public PictureSelectionModel enablePreviewAudio(boolean b) { return this; }

    public PictureSelectionModel imageFormat(String format) { return this; }

    public PictureSelectionModel isZoomAnim(boolean b) { return this; }

    public PictureSelectionModel sizeMultiplier(float f) { return this; }

    public PictureSelectionModel setOutputCameraPath(String path) { return this; }

    /**
     * In PictureSelector, enableCrop(true) sends each picked image through a crop screen; this
     * stub drops the flag, so results are never cropped.
     */
    public PictureSelectionModel enableCrop(boolean b) { return this; }

    public PictureSelectionModel cropCompressQuality(int q) { return this; }

    public void forResult(int requestCode) {
        Intent intent = new Intent(selector.activity, PictureSelectorActivity.class)
                .putExtra(PictureSelectorActivity.EXTRA_MAX, maxSelectNum)
                .putExtra(PictureSelectorActivity.EXTRA_MIN, minSelectNum)
                .putExtra(PictureSelectorActivity.EXTRA_SPAN, imageSpanCount)
                .putExtra(PictureSelectorActivity.EXTRA_MODE, selectionMode)
                .putExtra(PictureSelectorActivity.EXTRA_CAMERA, camera)
                .putExtra(PictureSelectorActivity.EXTRA_COMPRESS, compress)
                .putExtra(PictureSelectorActivity.EXTRA_COMPRESS_DIR, compressSavePath)
                .putExtra(PictureSelectorActivity.EXTRA_COMPRESS_MIN_KB, minimumCompressSize)
                .putParcelableArrayListExtra(PictureConfig.EXTRA_RESULT_SELECTION, selection);
        selector.startForResult(intent, requestCode);
    }

    /** Full-screen pager over the paths (files or URLs), starting at position. */
    public void openExternalPreview(int position, List<LocalMedia> medias) {
        if (medias == null || medias.isEmpty()) return;
        Intent intent = new Intent(selector.activity, PictureExternalPreviewActivity.class)
                .putExtra(PictureConfig.EXTRA_PREVIEW_POSITION, position)
                .putExtra(PictureConfig.EXTRA_THEME, themeStyleId)
                .putParcelableArrayListExtra(PictureConfig.EXTRA_PREVIEW_LIST, new ArrayList<>(medias));
        selector.activity.startActivity(intent);
    }
}
