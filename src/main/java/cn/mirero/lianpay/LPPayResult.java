/*
 * Carries a payment outcome as an int code plus message. The public constants name the codes, and
 * the fields are set only through the two-argument constructor and have no setters, so a result
 * cannot change after it is built.
 */
package cn.mirero.lianpay;

import cn.mirero.processor.PayResult;

/**
 * LPPayResult 回调结果
 * 
 */
public class LPPayResult implements PayResult {
	private int result;
	private String errMsg;
	public final static int RESULT_CANCEL = 0;
	/** 支付成功 */
	public final static int RESULT_SUCCESS = 99999;
	/** 支付失败 */
	public final static int RESULT_FAIL = 10000;
	/** 支付请求参数为空 */
	public final static int PARAMS_NULL = 11000;
	/** 支付请求参数不合法 */
	public final static int PARAMS_VIOLATIONS = 12000;
	/** 服务器返回错误 */
	public final static int SERVER_CODE = 30000;
	/** 网络连接异常 */
	public final static int NET_ERROR = 20000;
	
	private LPPayResult() {
	}

	public LPPayResult(int result, String errMsg) {
		this.result = result;
		this.errMsg = errMsg;
	}

	/**
	 * @return 返回支付结果状态
	 * */
	public int getResult() {
		return result;
	}

	/**
	 * @return 错误描述
	 * */
	public String getErrMsg() {
		return errMsg;
	}

}
