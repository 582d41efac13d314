/*
 * Entry point that keeps a static singleton together with the calling Activity and the result
 * callback. getInstance must run before pay, since pay starts LPFragmentActivity from the stored
 * Activity and passes the parameter string as the "paramStr" extra.
 */
package cn.mirero.lianpay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * 连连钱包支付入口调用方法
 * */
public class LPPayApi {
	public static Activity mContextActivity;
	public static LPPayApi instance;
	public static LPCallBack payCallback;

	private LPPayApi() {

	}

	/**
	 * 获取LPPayApi单例
	 * 
	 * */
	public synchronized static LPPayApi getInstance(Context context) {
		// Overwritten on every call, so pay uses the last context passed; a non-Activity context
		// fails here with ClassCastException.
		mContextActivity = (Activity) context;
		if (instance == null) {
			instance = new LPPayApi();
			// The callback is cleared only when the singleton is first created, not on later
			// calls.
			payCallback=null;
		}
		return instance;
	}

	static Activity getContextActivity() {
		return mContextActivity;
	}

	/**
	 * 连连钱包支付接口
	 * 
	 * @param paramStr
	 *            支付参数
	 * 
	 * */
	public synchronized void pay(String paramStr, LPCallBack callback) {
		payCallback = callback;

		Intent intent = new Intent(mContextActivity, LPFragmentActivity.class);
		intent.putExtra("paramStr", paramStr);
		mContextActivity.startActivity(intent);

	}

	
}
