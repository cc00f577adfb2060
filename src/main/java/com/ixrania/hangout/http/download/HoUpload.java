/*
 * Uploads local image files through UploadService, each under a path label such as "seller" or
 * "report". Single images go through XHttp.request straight to an HttpListener. Lists go through
 * uploadingImages, which uploads only the pending entries via XHttp.concatRequest and writes each
 * returned string back at its old index. The list listener fires once every pending upload has
 * reported success.
 */
package com.ixrania.hangout.http.download;

import android.content.Context;

import com.ixrania.hangout.api.UploadService;
import com.ixrania.hangout.http.HttpListener;
import com.ixrania.hangout.http.XHttp;
import com.ixrania.hangout.http.XService;
import com.ixrania.hangout.http.datamodule.BaseData;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import rx.Observable;
import rx.Subscription;

public class HoUpload {

    public interface OnUploadImagesListener {
        void onUploadFinished(List<String> images);
    }

    /**
     * Created lazily by getInstance.
     */
    private static HoUpload instance;

    private HoUpload() {

    }

    /**
     * Double-checked: only a caller that still finds it null inside the lock creates the instance.
     */
    public static HoUpload getInstance() {
        if (instance == null) {
            synchronized (XHttp.class) {
                if (instance == null) {
                    instance = new HoUpload();
                }
            }
        }
        return instance;
    }

    public void sellerImage(String imgFile, Context context, HttpListener<String> listener) {
        uploadingImage("seller", imgFile, context, listener);
    }

    public void sellerImages(List<String> list, Context context, OnUploadImagesListener listener) {
        uploadingImages("seller", context, list, listener);
    }

    public void reportImages(List<String> list, Context context, OnUploadImagesListener listener) {
        uploadingImages("report", context, list, listener);
    }

    /**
     * Unlike the other list methods, returns the Subscription so the caller can unsubscribe, or
     * null when nothing needed uploading.
     */
    public Subscription trendsImages(List<String> list, Context context, OnUploadImagesListener listener) {
        return uploadingImages("trends", context, list, listener);
    }

    public void appealImages(List<String> list, Context context, OnUploadImagesListener listener) {
        uploadingImages("appeal", context, list, listener);
    }

    private void uploadingImage(String path, String imgFile, Context context, HttpListener<String> listener) {
        XHttp.getInstance().request(imageObservable(path, imgFile), listener);
    }

    /**
     * Entries beginning with "http" count as already uploaded and are kept. Every other entry is
     * uploaded and replaced in place with the returned string, so the caller's list is modified
     * and handed back. Returns the uploads' subscription, or null when nothing is uploaded.
     */
    private Subscription uploadingImages(String path, Context context, List<String> list, OnUploadImagesListener listener) {
        // Positions of entries still to upload, in the same order as uploads, so results can be
        // matched to them.
        List<Integer> needUploadFileIndex = new ArrayList<>();
        List<Observable> uploads = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            String imgUrl = list.get(i);
            if (!imgUrl.startsWith("http")) {
                needUploadFileIndex.add(i);
                uploads.add(imageObservable(path, imgUrl));
            }
        }
        if (needUploadFileIndex.size() == 0) {
            // Called synchronously with the unchanged list when nothing needs uploading, including
            // for an empty list.
            listener.onUploadFinished(list);
            return null;
        } else {
            // Single-element array so the anonymous listener can decrement a counter captured from
            // this method.
            final int[] count = {uploads.size()};
            return XHttp.getInstance().concatRequest(context, new HttpListener<String>() {
                @Override
                public void onNextSuccess(String s) {
                    // Pairs each result with the oldest pending index, which holds only if results
                    // arrive in the order the uploads were added.
                    int index = needUploadFileIndex.remove(0);
                    // Remove then add at the same index replaces the entry without shifting
                    // others; in the example the first result lands at 1, the second at 2.
                    list.remove(index);
                    list.add(index, s);
                    count[0]--;
                    // Count falls 2, 1, 0 in the example; only the success that reaches 0 notifies
                    // the listener.
                    if (count[0] == 0) {
                        listener.onUploadFinished(list);
                    }
                }

                @Override
                public boolean cancelable() {
                    return false;
                }
            }, uploads);
        }
    }

    private Observable<BaseData<String>> imageObservable(String path, String imgFile) {
        File file = new File(imgFile);
        // OkHttp reads the file when it writes the request, not here, so the file must still exist
        // then.
        RequestBody requestFile = RequestBody.create(MediaType.parse("multipart/form-data"), file);
        // Sent as form field "file" under the file's own name.
        MultipartBody.Part part = MultipartBody.Part.createFormData("file", file.getName(), requestFile);
        return XService.getInstance().getService(UploadService.class).image(path, part);
    }

}
