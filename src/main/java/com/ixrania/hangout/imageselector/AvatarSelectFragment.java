/*
 * Hosts a grid of up to six avatar images that the user fills from the PictureSelector gallery,
 * previews and reorders by dragging. Factory arguments seed the selection and the grid size.
 * onActivityCreated then builds an AvatarImageAdapter over the shared mSelectList and wires its
 * add-button to the gallery, its items to the preview and its rows to an AvatarTouchHelper. The
 * gallery's result comes back through onActivityResult and replaces mSelectList. Callers read the
 * final picks with getSelectImages or getSelectImagesStrings.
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
import com.ixrania.hangout.imageselector.useravatar.AvatarImageAdapter;
import com.ixrania.hangout.util.PathUtil;

import java.util.ArrayList;
import java.util.List;

public class AvatarSelectFragment extends Fragment {
    public static final int MODE_NONE = 0;

    private RecyclerView mRecyclerView;
    private AvatarImageAdapter mAdapter;
    /**
     * Defaults to 6 and is replaced by the "count" argument; it caps both the gallery selection
     * and the adapter's slot count.
     */
    private int MAX_COUNT = 6;
    /**
     * Used as the GridLayoutManager span count, so it sets the number of columns, not rows.
     */
    private int ROW_NUMBER = 3;
    private int SELECT_TYPE = PictureConfig.MULTIPLE;
    private List<LocalMedia> mSelectList = new ArrayList<>();
    private int mMode;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_image_select, container, false);
    }

    /**
     * No "mode" entry is stored, so onActivityCreated reads MODE_NONE for fragments made here.
     */
    public static AvatarSelectFragment getInstance(int count, int row, ArrayList<String> data) {
        Bundle args = new Bundle();
        args.putStringArrayList("data", data);
        args.putInt("count", count);
        args.putInt("row", row);
        AvatarSelectFragment fragment = new AvatarSelectFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle arguments = getArguments();
        if (arguments != null) {
            ArrayList<String> data = arguments.getStringArrayList("data");
            // Each path becomes a LocalMedia with only its path set, so getSelectImagesStrings
            // returns these entries unchanged.
            if (data != null && data.size() > 0) {
                for (String path : data) {
                    LocalMedia media = new LocalMedia();
                    media.setPath(path);
                    mSelectList.add(media);
                }
            }
            MAX_COUNT = arguments.getInt("count", MAX_COUNT);
            ROW_NUMBER = arguments.getInt("row", ROW_NUMBER);
            mMode = arguments.getInt("mode", MODE_NONE);
        }
        //创建adapter
        mAdapter = new AvatarImageAdapter(getActivity(), new GridImageAdapter.onAddPicClickListener() {
            @Override
            public void onAddPicClick() {

                // Passing mSelectList as selectionMedia opens the gallery with the current picks
                // already ticked. The result arrives in this fragment's onActivityResult under
                // PictureConfig.CHOOSE_REQUEST, because the selector is created from the fragment
                // rather than its activity.
                PictureSelector.create(AvatarSelectFragment.this)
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
        });
        //设置图片点击
        mAdapter.setOnItemClickListener(new GridImageAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, View v) {
                // Previews the adapter's current list starting at the tapped position, so the
                // order matches the grid after any drags.
                PictureSelector.create(getActivity()).themeStyle(R.style.picture_default_style).openExternalPreview(position, mAdapter.getList());
            }
        });
        mAdapter.setSelectMax(MAX_COUNT);
        //layout
        mRecyclerView = getView().findViewById(R.id.rv);
        // The 2 dp gap is converted to pixels for this screen, and the column count must match the
        // layout manager's span count below.
        mRecyclerView.addItemDecoration(new GridSpacingItemDecoration(ROW_NUMBER,
                ScreenUtils.dip2px(getActivity(), 2), false));
        mRecyclerView.setLayoutManager(new GridLayoutManager(getActivity(), ROW_NUMBER));
        mRecyclerView.setAdapter(mAdapter);
        //数据
        mAdapter.setList(mSelectList);
        //设置拖动
        AvatarTouchHelper touchHelper = new AvatarTouchHelper(mAdapter);
        ItemTouchHelper helper = new ItemTouchHelper(touchHelper);
        helper.attachToRecyclerView(mRecyclerView);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed pick leaves the current selection untouched.
        if (Activity.RESULT_OK == resultCode) {
            switch (requestCode) {
                case PictureConfig.CHOOSE_REQUEST:
                    // Replaces the list object instead of editing it, so a list obtained earlier
                    // from getSelectImages no longer reflects the selection.
                    mSelectList = PictureSelector.obtainMultipleResult(data);
                    mAdapter.setList(mSelectList);
                    break;
            }
        }
    }

    public List<LocalMedia> getSelectImages() {
        return mSelectList;
    }

    /**
     * Prefers each item's compressed file and falls back to the original path when the compress
     * path is null or empty. For example, a seeded item with only path "a.jpg" yields "a.jpg".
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
     * Appends to the current selection rather than replacing it. It needs onActivityCreated to
     * have run first, since it dereferences mAdapter.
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
