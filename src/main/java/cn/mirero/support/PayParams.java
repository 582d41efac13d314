/*
 * Holds one merchant order's parameters for a payment session. parseParams reads a query-style
 * string into the fields and checks the required ones, and buildLoginParams later copies them
 * together with the login details into a request map. getInstance hands out a single shared
 * instance that lives until clear() runs. parseParams must run first, or buildLoginParams,
 * getTotalAmount and getSerialNumber see null or zero fields.
 */
package cn.mirero.support;

import android.content.Context;

import cn.mirero.processor.StringHelper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

final public class PayParams {

	private String merNo;
	private String goodsName;
	private String amount;
	private String period;
	private String periodUnit;
	private String merOrderNo;
	private String callbackUrl;
	private String notifyUrl;
	private String serialNumber;

	private String goodsId;
	private String merOrderDate;
	private String charSet;

	/**
	 * Set by validate to the integer in amount divided by 100, so "1999" gives 19.99; it stays 0
	 * until then, and also when amount is empty.
	 */
	private double totalAmount = 0;
	/**
	 * Writes s_mer_time as year, month, day, 24-hour hour, minute and second with no separators,
	 * which gives 14 digits.
	 */
	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss",
			Locale.CHINA);
	
	private static PayParams reqParams;
	private static Context mContext;
	/**
	 * Creates the shared instance on the first call and returns that same object until clear()
	 * drops it.
	 */
	public static PayParams getInstance(Context context) {
		if(reqParams == null){
			reqParams = new PayParams();
		}
		return reqParams;
	}
	/**
	 * The next getInstance builds a fresh instance with empty fields; code still holding the old
	 * reference keeps its values.
	 */
	public static void clear(){
		reqParams = null;
	}
	/**
	 * Turns "a=1&b=2" into {"a":"1","b":"2"}. Each part splits at its first "=", so a value may
	 * hold ":" or "=". Returns "11000" if a part has no "=" (empty input too); otherwise returns
	 * the result of validate().
	 */
	public final String parseParams(String params) {
		StringBuffer jsonText = new StringBuffer("{");

		// For "s_amount=100&s_period=1" the loop builds {"s_amount":"100","s_period":"1", and the
		// step after it cuts the trailing comma.
		String[] parts = params.split("&");
		for (int i = 0; i < parts.length; ++i) {
			String[] pair = parts[i].split("=", 2);
			// JSONObject.quote escapes quotes and backslashes, so values containing them still
			// parse as JSON strings.
			jsonText.append(JSONObject.quote(pair[0])).append(":").append(pair.length > 1 ? JSONObject.quote(pair[1]) : "").append(",");
		}
		// Drops the comma after the last part. If split yields no parts, as for "&&", it drops the
		// opening brace instead, and the JSON parse then fails with "11000".
		jsonText.delete(jsonText.length() - 1, jsonText.length());
		jsonText.append("}");
		JSONObject data_json;
		try {
			data_json = new JSONObject(jsonText.toString());
			// optString turns an absent key into an empty string, and validate reports such fields
			// as missing.
			merNo = data_json.optString("s_mer_no");
			goodsId = data_json.optString("s_goods_id");
			goodsName = data_json.optString("s_goods_name");
			merOrderNo = data_json.optString("s_mer_order_no");
			amount = data_json.optString("s_amount");
			merOrderDate = data_json.optString("s_mer_order_date");
			charSet = data_json.optString("s_char_set");
			period = data_json.optString("s_period");
			periodUnit = data_json.optString("s_period_unit");
			callbackUrl = data_json.optString("s_callback_url");
			notifyUrl = data_json.optString("s_notify_url");
			serialNumber = data_json.optString("s_serial_number");

		} catch (JSONException e) {
			e.printStackTrace();
			return "11000";
		}
		return validate();
	}

	private Map<String, Object> toMap() {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("s_mer_no", merNo);
		params.put("s_goods_id", goodsId);
		params.put("s_goods_name", goodsName);
		params.put("s_mer_order_no", merOrderNo);
		params.put("s_amount", amount);
		params.put("s_mer_order_date", merOrderDate);
		params.put("s_char_set", charSet);
		params.put("s_period", period);
		params.put("s_period_unit", periodUnit);
		params.put("s_callback_url", callbackUrl);
		params.put("s_notify_url", notifyUrl);
		params.put("s_serial_number", serialNumber);
		return params;
	}

	/**
	 * Returns null when every checked field is filled, otherwise a message naming a missing field.
	 * Each check overwrites result, so only the last failure in this order is reported: with
	 * amount and serialNumber both empty, the message names m_serial_number. Goods id, merchant
	 * order number and charset are not checked.
	 */
	private String validate() {
		String result = null;
		if (StringHelper.isEmpty(amount)) {
			result = "s_amount 为空";
		} else {
			// Integer.parseInt throws NumberFormatException for a value such as "12.5", and
			// parseParams does not catch it.
			totalAmount = Integer.parseInt(amount) / 100.0;
		}
		if (StringHelper.isEmpty(callbackUrl)) {
			result = "m_callback_url 为空";
		}
		if (StringHelper.isEmpty(goodsName)) {
			result = "m_goods_name 为空";
		}
		if (StringHelper.isEmpty(merNo)) {
			result = "m_mer_no 为空";
		}
		if (StringHelper.isEmpty(merOrderDate)) {
			result = "m_mer_order_date 为空";
		}
		if (StringHelper.isEmpty(notifyUrl)) {
			result = "m_notify_url 为空";
		}
		if (StringHelper.isEmpty(period)) {
			result = "m_period 为空";
		}
		if (StringHelper.isEmpty(periodUnit)) {
			result = "m_period_unit 为空";
		}
		if (StringHelper.isEmpty(serialNumber)) {
			result = "m_serial_number 为空";
		}
		return result;
	}
	/**
	 * 登录信息
	 */
	public final Map<String, Object> buildLoginParams(String conPayProCode,
			String loginName, String loginType, String payPassword) {
		// Builds a fresh map on each call, so s_mer_time reflects this call. The order fields are
		// null if parseParams has not run on this instance.
		Map<String, Object> result = new HashMap<String, Object>();
		
		result.put("s_mer_no", merNo);
		result.put("s_goods_id", goodsId);
		result.put("s_goods_name", goodsName);
		result.put("s_mer_order_no", merOrderNo);
		result.put("s_amount", amount);
		result.put("s_mer_order_date", merOrderDate);
		result.put("s_char_set", charSet);
		result.put("s_period", period);
		result.put("s_period_unit", periodUnit);
		result.put("s_callback_url", callbackUrl);
		result.put("s_notify_url", notifyUrl);
		result.put("s_serial_number", serialNumber);
		
		result.put("s_mer_time", dateFormat.format(new Date()));
		result.put("s_cobank_code", conPayProCode);
		result.put("s_login_name", loginName);
		result.put("l_login_type", loginType);
		// The pay password goes into the map exactly as passed, under s_zpk_pin.
		result.put("s_zpk_pin", payPassword);
		return result;
	}

	private SimpleDateFormat getDateFormat() {
		return dateFormat;
	}

	private String getMerNo() {
		return merNo;
	}

	private String getGoodsId() {
		return goodsId;
	}

	public final String getGoodsName() {
		return goodsName;
	}

	private String getMerOrderNo() {
		return merOrderNo;
	}

	private String getAmount() {
		return amount;
	}

	private String getMerOrderDate() {
		return merOrderDate;
	}

	private String getCharSet() {
		return charSet;
	}

	private String getPeriodUnit() {
		return periodUnit;
	}

	private String getCallbackUrl() {
		return callbackUrl;
	}

	private String getNotifyUrl() {
		return notifyUrl;
	}

	/**
	 * Keeps the value from the last parse that had a non-empty amount, because validate writes it
	 * only in that case.
	 */
	public final double getTotalAmount() {
		return totalAmount;
	}

	private String getPeriod() {
		return period;
	}

	/**
	 * Gives "journalno:" inside the serial number back as "journalno=". Null until parseParams has
	 * run.
	 */
	public final String getSerialNumber() {
		return serialNumber.replace("journalno:", "journalno=");
	}
	
}
