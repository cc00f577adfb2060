/*
 * Hosts a grid of up to nine images, four columns by default, that the user can pick, preview and
 * reorder by dragging. It works in one of two modes. In MODE_NONE the add-button opens the
 * PictureSelector gallery; in MODE_EVENT it opens EventCoverActivity instead. Factory arguments
 * seed the shared mSelectList, the cap, the column count and the mode. onActivityCreated builds a
 * GridImageAdapter over that list and attaches it to the RecyclerView together with a TouchHelper.
 * Both pickers report back through onActivityResult, and each replaces mSelectList with the
 * returned list.
 */
package com.ixrania.hangout.imageselector;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.decoration.GridSpacingItemDecoration;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.tools.ScreenUtils;
import com.ixrania.hangout.R;
import com.ixrania.hangout.module.event.EventCoverActivity;
import com.ixrania.hangout.util.PathUtil;

import java.util.ArrayList;
import java.util.List;

public class ImageSelectFragment extends Fragment {
    public static final int MODE_NONE = 0;
    /**
     * Selects the EventCoverActivity picker instead of the gallery; any other "mode" value falls
     * through to the gallery path.
     */
    public static final int MODE_EVENT = 1;
    /**
     * Distinguishes an EventCoverActivity result from a gallery result in onActivityResult.
     */
    private static final int REQUEST_CODE_EVENT_IMAGE = 10;

    private RecyclerView mRecyclerView;
    private GridImageAdapter mAdapter;
    /**
     * Defaults to 9 and is replaced by the "count" argument; it caps the picker selection and the
     * adapter's slot count.
     */
    private int MAX_COUNT = 9;
    /**
     * Used as the grid's span count, so it is the number of columns.
     */
    private int ROW_NUMBER = 4;
    private int SELECT_TYPE = PictureConfig.MULTIPLE;
    private List<LocalMedia> mSelectList = new ArrayList<>();
    private int mMode;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_image_select, container, false);
    }

    public static ImageSelectFragment getInstance(int count, int row, ArrayList<String> data) {
        Bundle args = new Bundle();
        args.putStringArrayList("data", data);
        args.putInt("count", count);
        args.putInt("row", row);
        ImageSelectFragment fragment = new ImageSelectFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Same as the three-argument factory but also stores the mode that decides which picker the
     * add-button launches.
     */
    public static ImageSelectFragment getInstance(int count, int row, ArrayList<String> data, int mode) {
        Bundle args = new Bundle();
        args.putStringArrayList("data", data);
        args.putInt("count", count);
        args.putInt("row", row);
        args.putInt("mode", mode);
        ImageSelectFragment fragment = new ImageSelectFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle arguments = getArguments();
        if (arguments != null) {
            ArrayList<String> data = arguments.getStringArrayList("data");
            // Seeded only on the first run: a view recreated from the back stack keeps the list.
            if (mAdapter == null && data != null && data.size() > 0) {
                for (String path : data) {
                    LocalMedia media = new LocalMedia();
                    media.setPath(path);
                    mSelectList.add(media);
                }
            }
            // Read on every call, so the cap and column count always follow the arguments even
            // when the seeded list is kept.
            MAX_COUNT = arguments.getInt("count", MAX_COUNT);
            ROW_NUMBER = arguments.getInt("row", ROW_NUMBER);
            mMode = arguments.getInt("mode", MODE_NONE);
        }
        //创建adapter
        mAdapter = new GridImageAdapter(getActivity(), new GridImageAdapter.onAddPicClickListener() {
            @Override
            public void onAddPicClick() {

                // Both branches pass the current mSelectList so the picker starts from what is
                // already chosen, and both share the MAX_COUNT limit.
                if (ImageSelectFragment.MODE_EVENT == mMode) {
                    EventCoverActivity.start(ImageSelectFragment.this, MAX_COUNT, mSelectList, REQUEST_CODE_EVENT_IMAGE);
                } else {
                    // Created from the fragment so the result is delivered to this fragment's
                    // onActivityResult under PictureConfig.CHOOSE_REQUEST.
                    PictureSelector.create(ImageSelectFragment.this)
                            .openGallery(PictureMimeType.ofImage())
                            .maxSelectNum(MAX_COUNT)
                            .minSelectNum(0)
                            .imageSpanCount(4)
                            .selectionMode(SELECT_TYPE)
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
                            .selectionMedia(mSelectList)
                            .compressSavePath(PathUtil.getInstance().getImagePath().getAbsolutePath())
                            .cropCompressQuality(95)
                            .minimumCompressSize(300)
                            .forResult(PictureConfig.CHOOSE_REQUEST);
                }
            }
        });
        //设置图片点击
        mAdapter.setOnItemClickListener(new GridImageAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, View v) {
                // Previews the adapter's list from the tapped position, so the preview order
                // follows any drag reordering.
                PictureSelector.create(getActivity()).themeStyle(R.style.picture_default_style).openExternalPreview(position, mAdapter.getList());
            }
        });
        mAdapter.setSelectMax(MAX_COUNT);
        //layout
        mRecyclerView = getView().findViewById(R.id.rv);
        // The spacing takes the same column count as the layout manager and a 2 dp gap converted
        // to pixels.
        mRecyclerView.addItemDecoration(new GridSpacingItemDecoration(ROW_NUMBER,
                ScreenUtils.dip2px(getActivity(), 2), false));
        mRecyclerView.setLayoutManager(new GridLayoutManager(getActivity(), ROW_NUMBER));
        mRecyclerView.setAdapter(mAdapter);
        //数据
        mAdapter.setList(mSelectList);
        //设置拖动
        TouchHelper touchHelper = new TouchHelper(mAdapter);
        ItemTouchHelper helper = new ItemTouchHelper(touchHelper);
        helper.attachToRecyclerView(mRecyclerView);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results other than RESULT_OK leave the selection as it was.
        if (Activity.RESULT_OK == resultCode) {
            switch (requestCode) {
                case PictureConfig.CHOOSE_REQUEST:
                    // Assigns a new list object, so any list taken earlier from getSelectImages is
                    // detached from the grid.
                    mSelectList = PictureSelector.obtainMultipleResult(data);
                    mAdapter.setList(mSelectList);
                    break;
                case REQUEST_CODE_EVENT_IMAGE:
                    // The event picker returns its picks as a parcelable list under the "data"
                    // extra. A null intent keeps the old selection.
                    if (data != null) {
                        mSelectList = data.getParcelableArrayListExtra("data");
                        mAdapter.setList(mSelectList);
                    }
                    break;
            }
        }
    }

    public List<LocalMedia> getSelectImages() {
        return mSelectList;
    }

    /**
     * Uses the compressed file when one exists and otherwise the original path. For example, an
     * item with compressPath "" and path "b.png" gives "b.png".
     */
    public ArrayList<String> getSelectImagesStrings() {
        ArrayList<String> result = new ArrayList<>();
        for (LocalMedia selectImage : mSelectList) {
            String compressPath = selectImage.getCompressPath();
            if (TextUtils.isEmpty(compressPath)) {
                result.add(selectImage.getPath());
            } else {
                result.add(compressPath);
            }
        }
        return result;
    }

    /**
     * Adds to the existing picks rather than replacing them. It must run after onActivityCreated
     * because it uses mAdapter.
     */
    public void setImages(List<String> imageUrls) {
        if (null != imageUrls && imageUrls.size() > 0) {
            for (String url : imageUrls) {
                LocalMedia media = new LocalMedia();
                media.setPath(url);
                mSelectList.add(media);
            }
        }
        mAdapter.notifyDataSetChanged();
    }
}
