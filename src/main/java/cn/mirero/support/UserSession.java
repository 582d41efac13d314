/*
 * Keeps the logged-in user's profile and payment cards in a single shared instance. parseUserInfo
 * first reads the reply's userInfo string as a JSON object. It then reads the cardInfos string as
 * an array and turns each element into a CardInfo, and the first card becomes the current one.
 * clear drops the shared instance and its card data, so the next getInstance starts with an empty
 * session.
 */
package cn.mirero.support;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 保持登录成功后的用户信息
 */
public final class UserSession {
	
	private static UserSession userBean;

	private String mobileNo;
	private String realName;
	private String realNameLevel;
	private String userNo;
	/**
	 * 用户支持的支付卡列表
	 */
	public ArrayList<CardInfo> cardList;
	/**
	 * 当前支付使用的支付卡信息
	 */
	public CardInfo card;
	private UserSession() {
	}

	public static UserSession getInstance() {
		if (userBean == null) {
			userBean = new UserSession();
		}
		return userBean;
	}

	
	/**
	 * Also empties the card fields on this object, so callers still holding it see no cards;
	 * mobileNo and the other profile fields keep their values.
	 */
	public final void clear(){
		userBean = null;
		cardList = null;
		card = null;
	}
	/**
	 * 解析登录返回的用户信息
	 */
	public final boolean parseUserInfo(JSONObject loginInfo) {
		if(loginInfo == null)
			return false;
		// optString gives an empty string when userInfo is absent, and parsing "" throws
		// JSONException, so a reply without userInfo returns false.
		String userInfo = loginInfo.optString("userInfo");
		JSONObject data_json;
		try {
			data_json = new JSONObject(userInfo);
			this.mobileNo = data_json.optString("mobileNo");
			this.realName = data_json.optString("realName");
			this.realNameLevel = data_json.optString("realNameLevel");
			this.userNo = data_json.optString("userNo");
		}catch (JSONException e) {
			e.printStackTrace();
			return false;
		}


		String cardInfos = loginInfo.optString("cardInfos");
		// optString does not return null, so this branch runs every time. A missing cardInfos
		// yields "", whose parse throws and returns false after the profile fields have already
		// been set.
		if(cardInfos != null) {
			JSONArray cardAry;
			try {
				cardAry = new JSONArray(cardInfos);
				this.cardList = new ArrayList<CardInfo>();
				for (int i = 0; i < cardAry.length(); ++i) {

					CardInfo card = new CardInfo();
					// The cast throws ClassCastException, which is not caught here, if an array
					// element is not a JSON object.
					data_json = (JSONObject) cardAry.get(i);
					card.setBankCardNo(data_json.optString("bankCardNo"));
					card.setBankName(data_json.optString("bankName"));
					card.setCardTypeCode(data_json.optString("cardTypeCode"));
					card.setConPayProCode(data_json.optString("conPayProCode"));
					card.setCustomerNo(data_json.optString("customerNo"));
					card.setIfDefault(data_json.optString("IfDefault"));
					card.setProductName(data_json.optString("ProductName"));
					card.setProtocolNo(data_json.optString("protocolNo"));
					card.setStatus(data_json.optString("status"));
					card.setSysNo(data_json.optString("sysNo"));
					this.cardList.add(card);
				}
				// The first card in reply order becomes the current one; an empty array leaves
				// card as it was.
				if(this.cardList.size() > 0)
					this.card = this.cardList.get(0);
				
			} catch (JSONException e) {
				e.printStackTrace();
				return false;
			}
		}
		return true;
	}

	private String getUserNo() {
		return userNo;
	}

	private String getRealName() {
		return realName;
	}

	public final String getMobileNo() {
		return mobileNo;
	}

	private String getRealNameLevel() {
		return realNameLevel;
	}

	public final CardInfo getCard() {
		return card;
	}

	public final void setCard(CardInfo card) {
		this.card = card;
	}
	

	public final ArrayList<CardInfo> getCardList() {
		return cardList;
	}
	
}
