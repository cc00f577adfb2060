/*
 * Collects a seller's application or profile edit and posts it as JSON to the business service.
 * Loading fetches the category and service options first and, in edit mode, only then fetches the
 * stored profile to fill the form, since that fill looks entries up in the option lists. Each
 * single picture is previewed at once and uploaded in the background, and its URL field is set
 * only when that upload succeeds. On confirm, commit validates the form, uploads the storefront
 * gallery, sends either apply or editInfo, and finishes with RESULT_OK on success.
 */
package com.ixrania.hangout.module.user;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.ixrania.hangout.R;
import com.ixrania.hangout.api.BusinessService;
import com.ixrania.hangout.api.HtmlUrl;
import com.ixrania.hangout.base.BaseDialog;
import com.ixrania.hangout.base.BaseHeadActivity;
import com.ixrania.hangout.bean.ApplyParam;
import com.ixrania.hangout.bean.BusinessInfo;
import com.ixrania.hangout.bean.Category;
import com.ixrania.hangout.dialog.CategorySelectDialog;
import com.ixrania.hangout.dialog.TimeSelectRangeDialog;
import com.ixrania.hangout.http.HttpHelper;
import com.ixrania.hangout.http.HttpListener;
import com.ixrania.hangout.http.XHttp;
import com.ixrania.hangout.http.XService;
import com.ixrania.hangout.http.download.HoUpload;
import com.ixrania.hangout.image.ImageUtil;
import com.ixrania.hangout.imageselector.ImageSelectFragment;
import com.ixrania.hangout.imageselector.ImageSelectHelper;
import com.ixrania.hangout.ui.act.LocationSearchActivity;
import com.ixrania.hangout.ui.act.WebActivity;
import com.ixrania.hangout.widget.XFlexBoxGroup;

import java.util.List;

import rx.Observable;

public class ApplyBusinessActivity extends BaseHeadActivity {
	/**
	 * Passed through the "mode" extra by start; edit mode hides the license section and relabels
	 * the title, confirm button and photo hints.
	 */
	public static final int MODE_APPLY = 0;
	public static final int MODE_EDIT = 1;
	private BusinessService mBusinessService;
	private ApplyParam mApplyParam;
	private CategorySelectDialog mCategorySelectDialog;
	/**
	 * First-level and second-level category chosen through the shared dialog; commit stops unless
	 * both are set.
	 */
	private Category mCategoryF, mCategoryS;
	/**
	 * View id of the category row last tapped, so the shared dialog's confirm callback knows which
	 * level it is filling.
	 */
	private int currentSelect;
	private static final int REQUEST_CODE_LICENSE = 10, REQUEST_CODE_FOOD_LICENSE = 11,
			REQUEST_CODE_SERVICE_LICENSE = 12, REQUEST_CODE_LOGO = 13, REQUEST_CODE_COVER = 14,
			REQUEST_CODE_LOCATION = 15;
	private ImageSelectFragment mImageFragment;
	private XFlexBoxGroup mXFlexBoxGroup;
	/**
	 * Server URLs of uploaded pictures; each is null while its upload is pending or has not
	 * succeeded.
	 */
	private String license, foodLicense, serviceLicense, logo, cover;
	private TimeSelectRangeDialog mTimeSelectRangeDialog;
	/**
	 * Opening and closing time as a two-element array, index 0 then 1, from the time dialog or the
	 * stored profile.
	 */
	private String[] mTimes;
	private TextView mTvLocation, mTvTime;
	private PoiItem mPoiItem;
	private EditText mEdtName, mEdtLicense, mEdtPhone, mEdtDes, mEdtAddress;
	private ImageView mIvLicense, mIvFood, mIvService, mIvLogo, mIvCover;
	private CheckBox mCbJoin;

	/**
	 * The id extra is read back only in edit mode, where commit sends it as "id" with the edit
	 * request.
	 */
	public static void start(Activity act, int mode, long id, int requestCode) {
		Intent starter = new Intent(act, ApplyBusinessActivity.class);
		starter.putExtra("mode", mode);
		starter.putExtra("id", id);
		act.startActivityForResult(starter, requestCode);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.act_apply_business;
	}

	@Override
	protected void initView() {
		super.initView();
		// Called before the MODE_EDIT check below so that check sees the mode.
		initMode(MODE_APPLY);
		mBusinessService = XService.getInstance().getService(BusinessService.class);
		mXFlexBoxGroup = findViewById(R.id.flb);
		registerOnClickListener(R.id.ll_category_f);
		registerOnClickListener(R.id.ll_category_s);
		mCategorySelectDialog = new CategorySelectDialog(this);
		mCategorySelectDialog.setOnConfirmClickListener(new BaseDialog.OnConfirmClickListener<Category>() {
			@Override
			public void OnConfirmClick(Category data) {
				if (R.id.ll_category_f == currentSelect) {
					mCategoryF = data;
					setText(R.id.tv_category_f, data.name);
					// A new first-level choice resets the second level to its first sub-entry, so
					// it takes a category with at least one sub-entry; e.g. choosing an entry
					// whose sub list is [A, B] shows A in the second row.
					mCategoryS = data.sub.get(0);
					setText(R.id.tv_category_s, mCategoryS.name);
				} else {
					mCategoryS = data;
					setText(R.id.tv_category_s, data.name);
				}
			}
		});
		mImageFragment = ImageSelectFragment.getInstance(6, 4, null);
		getSupportFragmentManager().beginTransaction().add(R.id.container_fragment, mImageFragment).commit();
		mIvLicense = registerOnClickListener(R.id.iv_license);
		mIvFood = registerOnClickListener(R.id.iv_food_license);
		mIvService = registerOnClickListener(R.id.iv_service_license);
		mIvLogo = registerOnClickListener(R.id.iv_logo);
		mIvCover = registerOnClickListener(R.id.iv_cover);
		mTvLocation = registerOnClickListener(R.id.container_location).findViewById(R.id.tv_location);
		TextView tvConfirm = registerOnClickListener(R.id.tv_confirm);
		mTvTime = registerOnClickListener(R.id.container_time).findViewById(R.id.tv_time);
		registerOnClickListener(R.id.tv_agreement);
		if (MODE_EDIT == mMode) {
			mXTitleView.setTitle(getString(R.string.modify_info));
			tvConfirm.setText(R.string.modify_immediately);
			setText(R.id.tv_hint_logo, R.string.modify_logo);
			setText(R.id.tv_hint_cover, R.string.modify_cover);
			setText(R.id.tv_hint_photos, R.string.modify_door_photos);
			findViewById(R.id.container_license).setVisibility(View.GONE);
		}
		mEdtName = findViewById(R.id.edt_name);
		mEdtLicense = findViewById(R.id.edt_license);
		mEdtPhone = findViewById(R.id.edt_phone);
		mEdtDes = findViewById(R.id.edt_description);
		mEdtAddress = findViewById(R.id.edt_address_details);
		mCbJoin = findViewById(R.id.cb_join);
		mXTitleView.addRightClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				WebActivity.start(ApplyBusinessActivity.this, HtmlUrl.businessSettleIn(), true);
			}
		});

	}

	@Override
	protected void initData() {
		requestData();
	}

	@Override
	public void requestData() {
		super.requestData();
		// The option lists must be loaded before requestEditInfo runs, because setInfoUi matches
		// the stored category and provide ids against mApplyParam.
		XHttp.getInstance().request(mBusinessService.applyInfo(), this, new HttpListener<ApplyParam>() {
			@Override
			public void onNextSuccess(ApplyParam applyParam) {
				mApplyParam = applyParam;
				mXFlexBoxGroup.setData(mApplyParam.provides);
				if (MODE_EDIT == mMode) {
					requestEditInfo();
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.tv_confirm:
			commit();
			break;
		case R.id.iv_license:
			ImageSelectHelper.singleSelect(this, REQUEST_CODE_LICENSE);
			break;
		case R.id.iv_food_license:
			ImageSelectHelper.singleSelect(this, REQUEST_CODE_FOOD_LICENSE);
			break;
		case R.id.iv_service_license:
			ImageSelectHelper.singleSelect(this, REQUEST_CODE_SERVICE_LICENSE);
			break;
		case R.id.iv_logo:
			ImageSelectHelper.singleSelect(this, REQUEST_CODE_LOGO);
			break;
		case R.id.iv_cover:
			ImageSelectHelper.singleSelect(this, REQUEST_CODE_COVER);
			break;
		case R.id.ll_category_f:
			currentSelect = R.id.ll_category_f;
			// categories arrive with applyInfo; ignore taps before they are loaded
			if (mApplyParam != null) {
				mCategorySelectDialog.show(mApplyParam.types);
			}
			break;
		case R.id.ll_category_s:
			currentSelect = R.id.ll_category_s;
			// The second-level list comes from the chosen first level, so taps are ignored until
			// one is picked.
			if (mCategoryF != null) {
				mCategorySelectDialog.show(mCategoryF.sub);
			}
			break;
		case R.id.container_location:
			startActivityForResult(new Intent(this, LocationSearchActivity.class), REQUEST_CODE_LOCATION);
			break;
		case R.id.container_time:
			// The dialog and its listener are built once on first tap and reused afterwards.
			if (mTimeSelectRangeDialog == null) {
				mTimeSelectRangeDialog = new TimeSelectRangeDialog(this);
				mTimeSelectRangeDialog.setOnConfirmClickListener(new BaseDialog.OnConfirmClickListener<String[]>() {
					@Override
					public void OnConfirmClick(String[] data) {
						mTimes = data;
						// Shown as start, a dash, then end; e.g. "9" and "18" display as "9-18".
						mTvTime.setText(data[0]);
						mTvTime.append("-");
						mTvTime.append(data[1]);
					}
				});
			}
			mTimeSelectRangeDialog.show();
			break;
		case R.id.tv_agreement:
			WebActivity.start(this, HtmlUrl.businessAgreement());
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (RESULT_OK == resultCode) {
			switch (requestCode) {
			case REQUEST_CODE_LICENSE:
				// The local file is shown at once; the field stays empty until the upload succeeds
				// and sets it to the uploaded URL.
				license = null;
				ImageUtil.setCommonImage(this, ImageSelectHelper.singleResult(data), mIvLicense);
				uploadImage(UPLOAD_LICENSE, ImageSelectHelper.singleResult(data));
				break;
			case REQUEST_CODE_FOOD_LICENSE:
				foodLicense = null;
				ImageUtil.setCommonImage(this, ImageSelectHelper.singleResult(data), mIvFood);
				uploadImage(UPLOAD_FOOD_LICENSE, ImageSelectHelper.singleResult(data));
				break;
			case REQUEST_CODE_SERVICE_LICENSE:
				serviceLicense = null;
				ImageUtil.setCommonImage(this, ImageSelectHelper.singleResult(data), mIvService);
				uploadImage(UPLOAD_SERVICE_LICENSE, ImageSelectHelper.singleResult(data));
				break;
			case REQUEST_CODE_LOGO:
				logo = null;
				ImageUtil.setCommonImage(this, ImageSelectHelper.singleResult(data), mIvLogo);
				uploadImage(UPLOAD_LOGO, ImageSelectHelper.singleResult(data));
				break;
			case REQUEST_CODE_COVER:
				cover = null;
				ImageUtil.setCommonImage(this, ImageSelectHelper.singleResult(data), mIvCover);
				uploadImage(UPLOAD_COVER, ImageSelectHelper.singleResult(data));
				break;
			case REQUEST_CODE_LOCATION:
				// The picked place supplies the title sent as "location" and the coordinates sent
				// as "lat" and "lnt".
				mPoiItem = data.getParcelableExtra("data");
				mTvLocation.setText(mPoiItem.getTitle());
				break;
			default:
				break;
			}
		}
	}

	private final int UPLOAD_LICENSE = 1, UPLOAD_FOOD_LICENSE = 2, UPLOAD_SERVICE_LICENSE = 3, UPLOAD_LOGO = 4,
			UPLOAD_COVER = 5;

	/**
	 * The upload code is captured by the listener so the returned URL lands in the matching field;
	 * a failed upload leaves that field null.
	 */
	private void uploadImage(final int upload, String uploadFile) {
		HoUpload.getInstance().sellerImage(uploadFile, null, new HttpListener<String>() {
			@Override
			public void onNextSuccess(String url) {
				switch (upload) {
				case UPLOAD_LICENSE:
					license = url;
					break;
				case UPLOAD_FOOD_LICENSE:
					foodLicense = url;
					break;
				case UPLOAD_SERVICE_LICENSE:
					serviceLicense = url;
					break;
				case UPLOAD_LOGO:
					logo = url;
					break;
				case UPLOAD_COVER:
					cover = url;
					break;
				default:
					break;
				}
			}
		});
	}

	private void commit() {
		if (MODE_EDIT == mMode) {
		}
		String nickname = mEdtName.getText().toString().trim();
		// This local shadows the license-photo field and holds the typed license number; the photo
		// URL is read as this.license below.
		String license = mEdtLicense.getText().toString().trim();
		String phone = mEdtPhone.getText().toString().trim();
		String description = mEdtDes.getText().toString().trim();
		String address = mEdtAddress.getText().toString().trim();
		// Sent as commentActivity: 1 when checked, 0 otherwise.
		int join = mCbJoin.isChecked() ? 1 : 0;
		boolean read = ((CheckBox) findViewById(R.id.cb_read)).isChecked();
		// Each failed check below returns quietly, with nothing sent.
		if (!read) {
			return;
		}
		if (mCategoryF == null || mCategoryS == null) {
			return;
		}
		if (mPoiItem == null) {
			return;
		}
		if (mTimes == null) {
			return;
		}
		final JSONObject json = new JSONObject();
		json.put("nickname", nickname);
		json.put("license", license);
		json.put("category", mCategoryF.id);
		json.put("subCategory", mCategoryS.id);
		json.put("mobile", phone);
		json.put("location", mPoiItem.getTitle());
		json.put("address", address);
		json.put("lat", mPoiItem.getLatLonPoint().getLatitude());
		json.put("lnt", mPoiItem.getLatLonPoint().getLongitude());
		json.put("describe", description);
		json.put("commentActivity", join);

		// License photos are sent only when applying; edit mode hides that section.
		if (MODE_APPLY == mMode) {
			json.put("licensePhoto", this.license);
			json.put("businessLicensePhoto", foodLicense);
			json.put("serviceLicensePhoto", serviceLicense);
		}

		if (MODE_APPLY == mMode) {
			// When applying, logo and cover must both have finished uploading, since their fields
			// stay null until then.
			if (TextUtils.isEmpty(logo) || TextUtils.isEmpty(cover)) {
				return;
			}
		} else if (MODE_EDIT == mMode) {
		}
		json.put("logo", logo);
		json.put("doorPhoto", cover);
		json.put("businessDt", mTimes[0]);
		json.put("businessEndDt", mTimes[1]);
		List<Integer> selects = mXFlexBoxGroup.getSelects();
		// Selected flex-box positions are mapped to provide ids and comma-joined; e.g. positions
		// [0, 2] with ids 3 and 7 build "3,7," and the trailing comma is removed to give "3,7".
		if (selects != null && selects.size() > 0) {
			StringBuilder sb = new StringBuilder();
			for (Integer i : selects) {
				sb.append(mApplyParam.provides.get(i).id).append(",");
			}
			sb.deleteCharAt(sb.length() - 1);
			json.put("provide", sb.toString());
		}
		List<String> images = mImageFragment.getSelectImagesStrings();
		// At least one gallery image is required; with none, nothing is sent.
		if (images.isEmpty()) {
			return;
		} else {
			HoUpload.getInstance().sellerImages(images, this, new HoUpload.OnUploadImagesListener() {
				@Override
				public void onUploadFinished(List<String> imageUrls) {
					// The request is chosen and sent only after the gallery upload returns its
					// URLs.
					json.put("images", imageUrls);
					Observable observable;
					if (mMode == MODE_APPLY) {
						observable = mBusinessService.apply(HttpHelper.getJsonBody(json));
					} else {
						// Edit requests carry the id from the launch intent, which defaults to 0
						// if absent.
						json.put("id", getIntent().getLongExtra("id", 0));
						observable = mBusinessService.editInfo(HttpHelper.getJsonBody(json));
					}
					XHttp.getInstance().request(observable, ApplyBusinessActivity.this, new HttpListener() {
						@Override
						public void onNextSuccess(Object response) {
							setResult(Activity.RESULT_OK);
							finish();
						}
					});
				}
			});
		}
	}

	private void requestEditInfo() {
		XHttp.getInstance().request(mBusinessService.info(), this, new HttpListener<BusinessInfo>() {
			@Override
			public void onNextSuccess(BusinessInfo businessInfo) {
				setInfoUi(businessInfo);
			}
		});
	}

	/**
	 * Name and license number are shown but locked, since edit mode does not allow changing them.
	 */
	private void setInfoUi(BusinessInfo businessInfo) {
		mEdtName.setEnabled(false);
		mEdtLicense.setEnabled(false);
		mEdtName.setText(businessInfo.nickname);
		mEdtLicense.setText(businessInfo.license);
		ImageUtil.setCommonImage(this, businessInfo.doorPhoto, mIvCover);
		ImageUtil.setCommonImage(this, businessInfo.logo, mIvLogo);
		mImageFragment.setImages(businessInfo.images);
		mEdtPhone.setText(businessInfo.mobile);
		mEdtDes.setText(businessInfo.describe);
		// Filling mTimes and mPoiItem here lets commit's checks pass without the user picking the
		// time or place again.
		mTimes = new String[]{businessInfo.businessDt, businessInfo.businessEndDt};
		mTvTime.setText(mTimes[0]);
		mTvTime.append("-");
		mTvTime.append(mTimes[1]);
		mPoiItem = new PoiItem(null, new LatLonPoint(businessInfo.lat, businessInfo.lnt), businessInfo.location, "");
		mTvLocation.setText(mPoiItem.getTitle());
		mEdtAddress.setText(businessInfo.address);
		// Finds the stored first-level category by id, then its sub-entry; the names are shown
		// from the matched objects.
		for (Category category : mApplyParam.types) {
			if (businessInfo.category == category.id) {
				mCategoryF = category;
				for (Category sub : category.sub) {
					if (businessInfo.subCategory == sub.id) {
						mCategoryS = sub;
						break;
					}
				}
				break;
			}
		}
		setText(R.id.tv_category_f, mCategoryF.name);
		setText(R.id.tv_category_s, mCategoryS.name);
		mCbJoin.setChecked(businessInfo.commentActivity > 0);
		List<String> provides = businessInfo.provides();
		if (!provides.isEmpty()) {
			// Stored provide ids are compared as strings with each option id, and child i of the
			// flex box is marked for option i of the list given to setData in requestData.
			for (int i = 0; i < mApplyParam.provides.size(); i++) {
				Category category = mApplyParam.provides.get(i);
				if (provides.contains(String.valueOf(category.id))) {
					mXFlexBoxGroup.getChildAt(i).setSelected(true);
				}
			}
		}
	}

}
