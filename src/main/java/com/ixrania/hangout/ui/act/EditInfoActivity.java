/*
 * Edits the signed-in user's profile. initView fills each info row, the photo grid and the voice
 * clip from the profile cached in UserManager. Each row opens its own editor, which is a text
 * screen, a picker dialog or a select screen, and the new value comes back through a dialog
 * callback or through onActivityResult keyed by the REQUEST_ codes. Saving gathers the row values
 * into a map, uploads photos and audio first, then sends the map and on success copies the same
 * values into the cached profile. Leaving by either back path asks for confirmation first.
 */
package com.ixrania.hangout.ui.act;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.Html;
import android.view.View;

import com.ixrania.hangout.R;
import com.ixrania.hangout.UserManager;
import com.ixrania.hangout.api.UserService;
import com.ixrania.hangout.base.BaseDialog;
import com.ixrania.hangout.base.BaseHeadActivity;
import com.ixrania.hangout.bean.Area;
import com.ixrania.hangout.bean.LoginUser;
import com.ixrania.hangout.dialog.AreaSelectDialog;
import com.ixrania.hangout.dialog.EnumSelectDialog;
import com.ixrania.hangout.http.HoHttp;
import com.ixrania.hangout.http.HttpHelper;
import com.ixrania.hangout.http.HttpListener;
import com.ixrania.hangout.http.XHttp;
import com.ixrania.hangout.http.XService;
import com.ixrania.hangout.http.datamodule.BaseData;
import com.ixrania.hangout.imageselector.ImageSelectFragment;
import com.ixrania.hangout.util.DialogUtil;
import com.ixrania.hangout.util.XToast;
import com.ixrania.hangout.widget.XAudioView;
import com.ixrania.hangout.widget.XInfoItemView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import rx.Observable;

public class EditInfoActivity extends BaseHeadActivity {
    /**
     * Request codes passed to startActivityForResult and matched in onActivityResult, so each
     * returned value lands in the row that asked for it.
     */
    private static final int REQUEST_EDIT_NICKNAME = 10;
    private static final int REQUEST_EDIT_BIRTHDAY = 11;
    private static final int REQUEST_EDIT_AFFECTIVE = 12;
    private static final int REQUEST_EDIT_SIGNATURE = 13;
    private static final int REQUEST_EDIT_HOMETOWN = 14;
    private static final int REQUEST_EDIT_PROFESSIONAL = 15;
    private static final int REQUEST_EDIT_SCHOOL = 16;
    private static final int REQUEST_EDIT_LABEL = 17;
    private static final int REQUEST_EDIT_SKILL = 18;
    private static final int REQUEST_EDIT_INTRODUCTION = 19;
    private static final int REQUEST_EDIT_RECORDING = 20;
    private ImageSelectFragment mImageSelectFragment;
    private XInfoItemView mXInfoNickName;
    private XInfoItemView mXInfoGender;
    private XInfoItemView mXInfoBirthday;
    private XInfoItemView mXInfoAffective;
    private XInfoItemView mXInfoSignature;
    private XInfoItemView mXInfoHometown;
    private XInfoItemView mXInfoProfessional;
    private XInfoItemView mXInfoSchool;
    private XInfoItemView mXInfoLabel;
    private XInfoItemView mXInfoSkill;
    private XInfoItemView mXInfoIntroduction;
    /**
     * Set only when the gender or emotion row is tapped; while null, saving resends the value
     * already stored in the profile.
     */
    private EnumSelectDialog mDialogGender;
    private EnumSelectDialog mDialogEmotion;
    private XAudioView mMXAudioView;

    /**
     * Started for a result, so the caller learns through RESULT_OK that the profile was saved.
     */
    public static void start(Activity activity, int requestCode) {
        activity.startActivityForResult(new Intent(activity, EditInfoActivity.class), requestCode);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.act_edit_info;
    }

    @Override
    protected void initView() {
        super.initView();
        registerOnClickListener(R.id.tv_save);
        // registerOnClickListener returns the view it registered, so each row is kept and made
        // clickable in one step.
        mXInfoNickName = registerOnClickListener(R.id.xinfo_nickname);
        mXInfoBirthday = registerOnClickListener(R.id.xinfo_birthday);
        mXInfoAffective = registerOnClickListener(R.id.xinfo_affective);
        mXInfoSignature = registerOnClickListener(R.id.xinfo_signature);
        mXInfoHometown = registerOnClickListener(R.id.xinfo_hometown);
        mXInfoProfessional = registerOnClickListener(R.id.xinfo_professional);
        mXInfoSchool = registerOnClickListener(R.id.xinfo_school);
        mXInfoLabel = registerOnClickListener(R.id.xinfo_label);
        mXInfoSkill = registerOnClickListener(R.id.xinfo_skill);
        mXInfoIntroduction = registerOnClickListener(R.id.xinfo_introduction);


        LoginUser.ProfileBean user = UserManager.getInstance().getUser().profile;
        // up to 6 photos, shown in 3 columns
        mImageSelectFragment = ImageSelectFragment.getInstance(6,
                3, user.profilePhotos);
        // The grid starts from the saved profile photos; on save its current selection is read
        // back as the list to upload.
        getSupportFragmentManager().beginTransaction().replace(R.id.container_fragment, mImageSelectFragment).commit();
        mXInfoNickName.setValue(user.nickName);
        mXInfoBirthday.setValue(user.birthday);
        // Stored codes start at 1 and the string array at 0, so a code of 2 shows array entry 1; a
        // code of 0 gives index -1 and the row stays empty.
        int index = user.maritalStatus - 1;
        if (index >= 0)
            mXInfoAffective.setValue(getResources().getStringArray(R.array.array_emotion)[index]);

        index = user.gender - 1;
        // once the gender is set it can no longer be edited
        if (index >= 0) {
            mXInfoGender = findViewById(R.id.xinfo_gender);
            mXInfoGender.setValue(getResources().getStringArray(R.array.array_gender)[index]);
        } else {
            // Only a row with no stored gender gets a click listener, so an existing gender is
            // shown but cannot be reopened in the dialog.
            mXInfoGender = registerOnClickListener(R.id.xinfo_gender);
        }
        mXInfoSignature.setValue(user.personalStatus);
        mXInfoHometown.setValue(user.hometown);
        mXInfoProfessional.setValue(user.career);
        mXInfoSchool.setValue(user.school);
        mXInfoLabel.setValue(user.labels);
        mXInfoLabel.setValue(user.labels);
        mXInfoSkill.setValue(user.skills);
        mXInfoIntroduction.setValue(user.description);
        mMXAudioView = findViewById(R.id.x_audio_view);
        mMXAudioView.initType(0);
        // Upload opens the recorder for a result, and the recorded file comes back under
        // REQUEST_EDIT_RECORDING; play taps need no handling here.
        mMXAudioView.setOnAudioViewClickListener(new XAudioView.OnAudioViewClickListener() {
            @Override
            public void onUploadClick() {
                startActivityForResult(new Intent(EditInfoActivity.this, RecordingActivity.class),
                        REQUEST_EDIT_RECORDING);
            }

            @Override
            public void onPlayClick(File localFile) {
            }
        });
        // The saved clip is shown by its address; onActivityResult may later hand the view a newly
        // recorded local file.
        mMXAudioView.setAudioUrl(user.audioAddr);
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void setTitleView() {
        super.setTitleView();
        // The title string holds HTML, so Html.fromHtml turns its markup into styled text before
        // it is shown.
        mXTitleView.setHeadLeftTxt(Html.fromHtml(getString(R.string.html_edit_progress)));
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tv_save:
                // Values are read from the rows rather than the profile, so every edit made
                // through the editors is included; they are final because the upload and request
                // callbacks use them later.
                final String nickName = mXInfoNickName.getValue();
                final String birthday = mXInfoBirthday.getValue();
                final String signature = mXInfoSignature.getValue();
                final String hometown = mXInfoHometown.getValue();
                final String profession = mXInfoProfessional.getValue();
                final String school = mXInfoSchool.getValue();
                final String labels = mXInfoLabel.getValue();
                final String skills = mXInfoSkill.getValue();
                final String description = mXInfoIntroduction.getValue();
                final HashMap<String, Object> map = new HashMap<>();
                map.put("nickName", nickName);
                map.put("birthday", birthday);
                map.put("personalStatus", signature);
                // The dialog's selection wins only if the dialog was opened on this screen;
                // otherwise the stored gender is resent unchanged. The same rule applies to the
                // marital status below.
                int g = mDialogGender != null ? mDialogGender.getSelectValue() : UserManager.getInstance().getUser()
                        .profile.gender;
                map.put("gender", g);
                g = mDialogEmotion != null ? mDialogEmotion.getSelectValue() : UserManager.getInstance().getUser()
                        .profile.maritalStatus;
                map.put("maritalStatus", g);
                map.put("hometown", hometown);
                map.put("career", profession);
                map.put("school", school);
                map.put("labels", labels);
                map.put("skills", skills);
                map.put("description", description);
                // The profile request is sent only from the upload callback, and that callback
                // runs only when at least one photo is selected: the first one is the avatar.
                final ArrayList<String> imageUrls = mImageSelectFragment.getSelectImagesStrings();
                if (!imageUrls.isEmpty()) {
                    // Uploads the selected photo paths together with the edited audio; the
                    // listener receives the uploaded image addresses and an audio address that may
                    // be null.
                    HoHttp.getInstance().uploadImagesAndAudio(this, imageUrls, mMXAudioView.getEditAudio(), new HoHttp
                            .OnUploadFilesListener() {
                        @Override
                        public void onUploadFinished(final ArrayList<String> imageUpload, String audio) {
                            // the first photo becomes the avatar
                            map.put("avatarAddr", imageUpload.get(0));
                            // A null audio address is sent as an empty string, so the request
                            // always carries the key and the cached profile gets the same value.
                            if (audio == null) {
                                map.put("audioAddr", "");
                            } else {
                                map.put("audioAddr", audio);
                            }
                            map.put("profilePhotos", imageUpload);
                            // HttpHelper.getJsonBody turns the map into the body of the editInfo
                            // call, and XHttp runs the call with this activity as context.
                            Observable<BaseData<Object>> observable = XService.getInstance().getService
                                    (UserService.class).editInfo(HttpHelper.getJsonBody(map));
                            XHttp.getInstance().request(observable, EditInfoActivity.this,
                                    new HttpListener() {
                                        @Override
                                        public void onNextSuccess(Object data) {
                                            // On success the cached profile is brought in line
                                            // with exactly what was sent, so other screens see the
                                            // edit without fetching it again; profileUpdated marks
                                            // the user as changed before updateInfo is called.
                                            XToast.showShort(R.string.edit_success);
                                            EditInfoActivity.this.setResult(Activity.RESULT_OK);
                                            LoginUser user = UserManager.getInstance().getUser();
                                            user.profileUpdated = true;
                                            LoginUser.ProfileBean profile = user.profile;
                                            profile.nickName = nickName;
                                            profile.birthday = birthday;
                                            profile.personalStatus = signature;
                                            // Gender and marital status are read back from the map
                                            // because the local g was reassigned between the two
                                            // puts and now holds only the marital status.
                                            profile.gender = (Integer) map.get("gender");
                                            profile.maritalStatus = (Integer) map.get("maritalStatus");
                                            profile.hometown = hometown;
                                            profile.career = profession;
                                            profile.school = school;
                                            profile.labels = labels;
                                            profile.skills = skills;
                                            profile.description = description;
                                            profile.audioAddr = (String) map.get("audioAddr");
                                            profile.avatarAddr = (String) map.get("avatarAddr");
                                            profile.profilePhotos = imageUpload;
                                            UserManager.getInstance().updateInfo();
                                            EditInfoActivity.this.finish();

                                        }
                                    });
                        }
                    });
                } else {
                    // With no photo there is no avatar to send, so no request is made and the user
                    // is asked to set one.
                    XToast.showShort(R.string.set_head_image);
                }

                break;
            case R.id.xinfo_nickname:
                // The row's hint becomes the editor's title and its current value the starting
                // text; the edited text comes back under "text".
                EditTextActivity.start(this, mXInfoNickName.getHint(), mXInfoNickName.getValue(),
                        REQUEST_EDIT_NICKNAME);
                break;
            case R.id.xinfo_gender:
                // A new dialog is made on each tap and kept in the field so that save can read its
                // selection.
                mDialogGender = new EnumSelectDialog(this, 1);
                mDialogGender.setOnConfirmClickListener(new BaseDialog.OnConfirmClickListener<Integer>() {
                    @Override
                    public void OnConfirmClick(Integer data) {
                        mXInfoGender.setValue(getResources().getStringArray(R.array.array_gender)[data]);
                    }
                });
                mDialogGender.show();
                break;
            case R.id.xinfo_birthday:
                // The birthday comes from a date dialog whose string result goes straight into the
                // row, so no activity result is involved.
                Dialog dialog = DialogUtil.getDatePickDialog(this, new BaseDialog.OnConfirmClickListener<String>() {
                    @Override
                    public void OnConfirmClick(String data) {
                        mXInfoBirthday.setValue(data);
                    }
                });
                dialog.show();
                break;
            case R.id.xinfo_affective:
                mDialogEmotion = new EnumSelectDialog(this, 0);
                mDialogEmotion.setOnConfirmClickListener(new BaseDialog.OnConfirmClickListener<Integer>() {
                    @Override
                    public void OnConfirmClick(Integer data) {
                        mXInfoAffective.setValue(getResources().getStringArray(R.array.array_emotion)[data]);

                    }
                });
                mDialogEmotion.show();
                break;
            case R.id.xinfo_signature:
                EditTextActivity.start(this, mXInfoSignature.getHint(), mXInfoSignature.getValue(),
                        REQUEST_EDIT_SIGNATURE);
                break;
            case R.id.xinfo_hometown:
                // The names of the confirmed areas are joined with no separator; for example,
                // areas named A and B give AB.
                AreaSelectDialog dialogArea = new AreaSelectDialog(this, 2);
                dialogArea.setOnConfirmClickListener(new BaseDialog.OnConfirmClickListener<List<Area>>() {
                    @Override
                    public void OnConfirmClick(List<Area> data) {
                        StringBuilder sb = new StringBuilder();
                        for (Area area : data) {
                            sb.append(area.name);
                        }
                        mXInfoHometown.setValue(sb.toString());
                    }
                });
                dialogArea.show();
                break;
            case R.id.xinfo_professional:
                // The chosen profession comes back under "data", not "text".
                ProfessionSelectActivity.start(this, REQUEST_EDIT_PROFESSIONAL);
                break;
            case R.id.xinfo_school:
                EditTextActivity.start(this, mXInfoSchool.getHint(), mXInfoSchool.getValue(),
                        REQUEST_EDIT_SCHOOL);
                break;
            case R.id.xinfo_label:
                // The current labels are passed in so the selector starts from them, and the
                // result comes back under "data"; the skill row uses the same screen in skill
                // mode.
                LabelSelectActivity.start(this, mXInfoLabel.getValue(), LabelSelectActivity.MODE_P_LABEL,
                        REQUEST_EDIT_LABEL);
                break;
            case R.id.xinfo_skill:
                LabelSelectActivity.start(this, mXInfoSkill.getValue(), LabelSelectActivity.MODE_SKILL,
                        REQUEST_EDIT_SKILL);
                break;
            case R.id.xinfo_introduction:
                EditTextActivity.start(this, mXInfoIntroduction.getHint(), mXInfoIntroduction.getValue(),
                        REQUEST_EDIT_INTRODUCTION);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only confirmed results are applied, so a cancelled editor leaves its row unchanged.
        if (RESULT_OK == resultCode) {
            switch (requestCode) {
                case REQUEST_EDIT_NICKNAME:
                    mXInfoNickName.setValue(data.getStringExtra("text"));
                    break;
                case REQUEST_EDIT_BIRTHDAY:
                    break;
                case REQUEST_EDIT_AFFECTIVE:
                    break;
                case REQUEST_EDIT_SIGNATURE:
                    mXInfoSignature.setValue(data.getStringExtra("text"));
                    break;
                case REQUEST_EDIT_HOMETOWN:
                    mXInfoHometown.setValue(data.getStringExtra("text"));
                    break;
                case REQUEST_EDIT_PROFESSIONAL:
                    // Select screens return their value under "data" and the text editor under
                    // "text", so each case reads the key its own screen sets.
                    mXInfoProfessional.setValue(data.getStringExtra("data"));
                    break;
                case REQUEST_EDIT_SCHOOL:
                    mXInfoSchool.setValue(data.getStringExtra("text"));
                    break;
                case REQUEST_EDIT_LABEL:
                    mXInfoLabel.setValue(data.getStringExtra("data"));
                    break;
                case REQUEST_EDIT_SKILL:
                    mXInfoSkill.setValue(data.getStringExtra("data"));
                    break;
                case REQUEST_EDIT_INTRODUCTION:
                    mXInfoIntroduction.setValue(data.getStringExtra("text"));
                    break;
                case REQUEST_EDIT_RECORDING:
                    if (data != null) {
                        // The recorder returns a local file path, which is handed to the audio
                        // view as the new clip.
                        mMXAudioView.setAudioFile(new File(data.getStringExtra("data")));
                    }
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    protected void back() {
        // Unsaved edits live only in the rows, so leaving asks first; the superclass back runs
        // only from the confirm listener.
        DialogUtil.getTwiceConfirmDialog(this,
                R.string.info_not_save_do_confirm_back,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        EditInfoActivity.super.back();
                    }
                }).show();
    }

    @Override
    public void onBackPressed() {
        // The system back key gets the same confirmation; super.onBackPressed is reached only when
        // the user confirms.
        DialogUtil.getTwiceConfirmDialog(this,
                R.string.info_not_save_do_confirm_back,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        EditInfoActivity.super.onBackPressed();
                    }
                }).show();
    }
}
