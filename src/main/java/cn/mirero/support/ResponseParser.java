/*
 * Turns a JSON reply's "head" object into a LoginResult built from its respCode and respCodeMemo.
 * Both methods return null when the reply or its head is missing. parseResponseWithBody also
 * attaches the "body" object to the result, while parseResponse does not set it.
 */
package cn.mirero.support;

import org.json.JSONObject;

import cn.mirero.processor.LogHelper;
import cn.mirero.processor.LoginResult;

/**
 * 解析响应字符串，生成LoginResult对象
 */
final class ResponseParser {

	/**
	 * 解析返回代码值
	 * 
	 * @return 登录响应对象
	 */
	public static LoginResult parseResponseWithBody(JSONObject jsonData) {
		if (jsonData == null)
			return null;
		LogHelper.debug(jsonData.toString());
		JSONObject jsonMap = jsonData.optJSONObject("head");
		if (jsonMap == null) {
			return null;
		}
		JSONObject bodyMap = jsonData.optJSONObject("body");
	
		// The cast throws ClassCastException if respCode holds a non-string such as a number; a
		// missing key gives null instead.
		String resCode = (String) jsonMap.opt("respCode");
		String memo = (String) jsonMap.opt("respCodeMemo");
		LoginResult result = new LoginResult(resCode, memo);
		result.body = bodyMap;
		return result;
	}

	/**
	 * 解析返回代码值
	 * 
	 * @return 登录响应对象
	 */
	public static LoginResult parseResponse(JSONObject jsonData) {
		if (jsonData == null)
			return null;
		LogHelper.debug(jsonData.toString());
		JSONObject jsonMap = jsonData.optJSONObject("head");
		if (jsonMap == null) {
			return null;
		}
		// body 被读取但未使用
		jsonData.optJSONArray("body");
		String resCode = (String) jsonMap.opt("respCode");
		String memo = (String) jsonMap.opt("respCodeMemo");
		LoginResult result = new LoginResult(resCode, memo);
		return result;
	}
}
