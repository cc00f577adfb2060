/*
 * Receives callbacks from the WeChat Open SDK. When the activity is created, and on each new
 * intent, it hands the intent to an IWXAPI instance, which calls onReq or onResp on this handler.
 * A successful sign-in authorization sends the returned code out as a local broadcast. A share
 * result shows a toast on success or cancel. Every auth or share response finishes the activity;
 * responses of any other type leave it open.
 */
package com.ixrania.hangout.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.ixrania.hangout.R;
import com.ixrania.hangout.util.XLog;
import com.ixrania.hangout.util.XToast;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
	private IWXAPI api;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The API instance is created once per activity instance, using the app id held in WXUtil.
		api = WXAPIFactory.createWXAPI(this, WXUtil.APP_ID);
		api.handleIntent(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replacing the stored intent means later getIntent calls see the latest delivery, not the
		// one that started the activity.
		setIntent(intent);
		api.handleIntent(intent, this);
	}

	// 微信发送请求到第三方应用时，会回调到该方法
	@Override
	public void onReq(BaseReq req) {
		XLog.showLog("回调onReq");
	}

	// app发送消息给微信，处理返回消息的回调
	@Override
	public void onResp(BaseResp resp) {
		XLog.showLog("onReq");
		if (resp.getType() == ConstantsAPI.COMMAND_SENDAUTH) {
			// 此时的这个 Resp 是 SendAuth.Resp
			switch (resp.errCode) {
			case BaseResp.ErrCode.ERR_COMM: // 一般错误
				finish();
				break;
			case BaseResp.ErrCode.ERR_USER_CANCEL: // 用户取消
				finish();
				break;
			case BaseResp.ErrCode.ERR_OK: // 用户同意
				// 这里的 code 就是用于获取access_token 的那个 code
				String code = ((SendAuth.Resp) resp).code;
				// A local broadcast: only this app's receivers get the auth code under "data", and
				// no other app can send one.
				LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("ACTION_WECHAT_LOGIN_AUTH").setPackage(getPackageName()).putExtra("data", code));
				finish();
				break;
			default: // 拒绝授权等
				finish();
				break;
			}
		}
		else if (resp.getType() == ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX) {// 分享回调
			// Share results: only cancel and success give user feedback, while errors and other
			// codes close silently.
			switch (resp.errCode) {
			case BaseResp.ErrCode.ERR_COMM: // 一般错误
				finish();
				break;
			case BaseResp.ErrCode.ERR_USER_CANCEL: // 用户取消
				XToast.showShort(R.string.share_cancel);
				finish();
				break;
			case BaseResp.ErrCode.ERR_OK: // 用户同意
				XToast.showShort(R.string.share_success);
				finish();
				break;
			default: // 发送失败等
				finish();
				break;
			}
		}
	}

}
