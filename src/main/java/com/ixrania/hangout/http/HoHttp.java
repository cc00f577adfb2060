/*
 * Builds multipart upload requests for images and audio, runs them through XHttp and maps the
 * returned URLs back into the caller's list. Entries starting with "http" count as already
 * uploaded. The rest are uploaded in order with concatRequest. A shared index list and a countdown
 * tell each result which slot it fills and when all are done. sendSms requests a verification code
 * through the same request path.
 */
package com.ixrania.hangout.http;

import android.content.Context;
import android.text.TextUtils;

import com.ixrania.hangout.api.UploadService;
import com.ixrania.hangout.api.UserService;
import com.ixrania.hangout.http.datamodule.BaseData;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import rx.Observable;

public class HoHttp {
    private static HoHttp instance;

    private HoHttp(){

    }

    public static HoHttp getInstance() {
        if (instance == null) {
            synchronized (XHttp.class) {
                if (instance == null) {
                    instance = new HoHttp();
                }
            }
        }
        return instance;
    }

    //上传音频文件
    private Observable<BaseData<String>> getUploadAudioObservable(String url){
        File file = new File(url);
        // The whole local file at path url is sent as the form field "file" under its own file
        // name.
        RequestBody requestFile = RequestBody.create(MediaType.parse("multipart/form-data"),file);
        MultipartBody.Part body = MultipartBody.Part.createFormData("file",file.getName(),requestFile);

        return XService.getInstance().getService(UploadService.class).uploadAudio(body);
    }

    //上传用户相关图片
    public void userImage(String url, Context context, HttpListener<String> listener){
        // Uses the request overload without a context, so no waiting dialog appears during the
        // upload.
        XHttp.getInstance().request(getUploadImageObservable(url,"user"),listener);
    }

    //上传图片
    private Observable<BaseData<String>> getUploadImageObservable(String url, String type){
        File file = new File(url);
        RequestBody requestFile = RequestBody.create(MediaType.parse("multipart/form-data"),file);
        MultipartBody.Part body = MultipartBody.Part.createFormData("file",file.getName(),requestFile);

        return XService.getInstance().getService(UploadService.class).uploadImage(body,type);
    }

    //上传图片和音频
    public void uploadImagesAndAudio(Context context,ArrayList<String> photos, String audio, OnUploadFilesListener listener){
        //需要上传的文件下标
        List<Integer> needUploadFileIndex = new ArrayList<>();
        //需要上传的文件
        List<Observable> uploads = new ArrayList<>();
        for (int i = 0; i < photos.size(); i++) {
            String photo = photos.get(i);
            // Any path starting with "http", https included, is treated as already uploaded and
            // kept as it is.
            if(!photo.startsWith("http")){
                needUploadFileIndex.add(i);
                uploads.add(getUploadImageObservable(photo,"user"));
            }
        }

        boolean uploadAudio = !TextUtils.isEmpty(audio) && !audio.startsWith("http");
        // With nothing to upload, the listener is called at once on the calling thread with the
        // unchanged inputs.
        if(needUploadFileIndex.size() == 0 && !uploadAudio){
            listener.onUploadFinished(photos,audio);
        }else {
            if(uploadAudio){
                // Audio is added last, so under concat its URL is always the final result.
                uploads.add(getUploadAudioObservable(audio));
            }

            final int[] count = {uploads.size()};
            //音频上传标识
            final boolean finalUploadAudio = uploadAudio;

            XHttp.getInstance().concatRequest(context, new HttpListener<String>() {
                @Override
                public void onNextSuccess(String url) {
                    --count[0];
                    //上传音频
                    if(count[0] == 0 && finalUploadAudio){
                        listener.onUploadFinished(photos,url);
                    }else {
                        //上传文件
                        int index = needUploadFileIndex.remove(0);
                        photos.remove(index);
                        photos.add(index,url);
                        if(count[0] == 0 && !finalUploadAudio){
                            listener.onUploadFinished(photos,audio);
                        }
                    }

                }
            }, uploads);
        }
    }

    //上传图片
    public void uploadImages(Context context,List<String> photos, OnUploadImagesListener listener){
        //需要上传的文件下标
        List<Integer> needUploadFileIndex = new ArrayList<>();
        //需要上传的文件
        ArrayList<Observable> uploads = new ArrayList<>();
        for (int i = 0; i < photos.size(); i++) {
            String photo = photos.get(i);
            if(!photo.startsWith("http")){
                needUploadFileIndex.add(i);
                uploads.add(getUploadImageObservable(photo,"act"));
            }
        }

        if(needUploadFileIndex.size() == 0){
            listener.onUploadFinished(photos);
        }else {
            final int[] count = {uploads.size()};

            // If an upload fails, onUploadFinished is never called; the failure reaches only
            // HttpListener.onError and onFinished through DialogSubscriber.
            XHttp.getInstance().concatRequest(context, new HttpListener<String>() {
                @Override
                public void onNextSuccess(String url) {
                    int index = needUploadFileIndex.remove(0);
                    photos.remove(index);
                    photos.add(index,url);
                    --count[0];
                    if(count[0] == 0){
                        listener.onUploadFinished(photos);
                    }
                }
            }, uploads);
        }
    }

    public interface OnUploadFilesListener{
        void onUploadFinished(ArrayList<String> photos, String audio);
    }

    public interface OnUploadImagesListener{
        void onUploadFinished(List<String> photos);
    }

    public void sendSms(Context context, String mobile, HttpListener listener) {
        UserService mService = XService.getInstance().getService(UserService.class);

        // Passing the context makes the waiting dialog show during the request.
        XHttp.getInstance().request(mService.getVerificationCode(mobile, 2), context, listener);
    }
}
