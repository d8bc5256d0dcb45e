/*
 * Shows the outcome of a WeChat share: the app's shared API object parses the launching intent and
 * calls onResp, which toasts a message picked by result code, then closes.
 */
package com.peltelix.marrival.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.peltelix.marrival.app.MyApplication;
import com.peltelix.marrival.util.ToastUtil;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

	public static String TAG="WXEntryActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Relies on the application's wxApi being initialized before this activity starts.
		MyApplication.getInstance().wxApi.handleIntent(getIntent(), this);
	}

	@Override
	public void onReq(BaseReq req) {

	}

	@Override
	public void onResp(BaseResp resp) {
		switch (resp.errCode) {
			case BaseResp.ErrCode.ERR_OK:
				ToastUtil.showShort("分享成功");
				if (resp.transaction.contains("wxfriend")){
					// nothing extra for shares to a friend chat
				}
				break;
			case BaseResp.ErrCode.ERR_USER_CANCEL:
				ToastUtil.showShort("分享取消");
				break;
			case BaseResp.ErrCode.ERR_SENT_FAILED:
				ToastUtil.showShort("分享失败，请稍后再试");
				break;
			case BaseResp.ErrCode.ERR_UNSUPPORT:
				ToastUtil.showShort("不支持");
				break;
			case BaseResp.ErrCode.ERR_COMM:
				// A general error without an error string shows no toast.
				if (resp.errStr != null) {
					ToastUtil.showShort(resp.errStr);
				}
				break;
			default:
				break;
		}
		// Reached for every code, including unlisted ones, so the activity closes after any
		// response.
		finish();
	}
}
