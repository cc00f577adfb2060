/*
 * Launches the PictureSelector image gallery straight from an Activity, either for one image or
 * for several, and reads back a single chosen path. All launches use the same settings: images
 * only, camera allowed, PNG camera output and compression into PathUtil's image directory. Results
 * reach the caller Activity's onActivityResult. A single pick returns under the caller's request
 * code and a multiple pick under PictureConfig.CHOOSE_REQUEST. select converts plain paths into
 * LocalMedia and then delegates to selectA.
 */
package com.ixrania.hangout.imageselector;

import android.app.Activity;
import android.content.Intent;

import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.ixrania.hangout.util.PathUtil;

import java.util.ArrayList;
import java.util.List;

public class ImageSelectHelper {

    /**
     * The cap of 1 and SINGLE mode limit the pick to one image. No selectionMedia is passed, so
     * nothing starts preselected.
     */
    public static void singleSelect(Activity act, int requestCode) {
        PictureSelector.create(act)
                .openGallery(PictureMimeType.ofImage())
                .maxSelectNum(1)
                .minSelectNum(0)
                .imageSpanCount(4)
                .selectionMode(PictureConfig.SINGLE)
                .previewImage(true)
                .previewVideo(true)
                .enablePreviewAudio(true)
                .isCamera(true)
                .imageFormat(".png")
                .isZoomAnim(true)
                .sizeMultiplier(0.5f)
                .setOutputCameraPath("/CustomPath")
                .enableCrop(false)
                .compress(true)
                .compressSavePath(PathUtil.getInstance().getImagePath().getAbsolutePath())
                .cropCompressQuality(95)
                .minimumCompressSize(300)
                .forResult(requestCode);
    }

    /**
     * Opens the gallery in MULTIPLE mode with up to num images, and the given list is ticked as
     * the starting selection. The result always comes back under PictureConfig.CHOOSE_REQUEST.
     */
    public static void selectA(Activity act, int num, List<LocalMedia> list) {
        PictureSelector.create(act)
                .openGallery(PictureMimeType.ofImage())
                .maxSelectNum(num)
                .minSelectNum(0)
                .imageSpanCount(4)
                .selectionMode(PictureConfig.MULTIPLE)
                .previewImage(true)
                .previewVideo(true)
                .enablePreviewAudio(true)
                .isCamera(true)
                .imageFormat(".png")
                .isZoomAnim(true)
                .sizeMultiplier(0.5f)
                .setOutputCameraPath("/CustomPath")
                .enableCrop(false)
                .compress(true)
                .selectionMedia(list)
                .compressSavePath(PathUtil.getInstance().getImagePath().getAbsolutePath())
                .cropCompressQuality(95)
                .minimumCompressSize(300)
                .forResult(PictureConfig.CHOOSE_REQUEST);
    }

    /**
     * Wraps each path as a LocalMedia with only its path set. A null or empty list opens the
     * gallery with nothing preselected.
     */
    public static void select(Activity act, int num, List<String> strings) {
        List<LocalMedia> mSelectList = new ArrayList<>();
        if (null != strings && strings.size() > 0) {
            for (String url : strings) {
                LocalMedia media = new LocalMedia();
                media.setPath(url);
                mSelectList.add(media);
            }
        }
        selectA(act, num, mSelectList);
    }

    /**
     * Returns the first picked item's path, or null when the result holds no items. The item's
     * flags decide which path is used, checked in order: the cropped path if it was cut, else the
     * compressed path if it was compressed, else the original path.
     */
    public static String singleResult(Intent data) {
        List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(data);
        String result = null;
        if (null != selectList && selectList.size() > 0) {
            LocalMedia media = selectList.get(0);
            if (media.isCut()) {
                result = media.getCutPath();
            } else {
                if (media.isCompressed()) {
                    result = media.getCompressPath();
                } else {
                    result = media.getPath();
                }
            }
        }
        return result;
    }
}
