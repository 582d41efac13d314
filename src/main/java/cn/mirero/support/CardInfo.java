/*
 * Holds one payment card's details as plain strings; UserSession.parseUserInfo fills one instance
 * per element of the login reply's card array through the setters. Only the bank name, card
 * number, protocol number and conPayProCode have public getters, so the other fields can be
 * written from outside this class but not read.
 */
package cn.mirero.support;

/**
 * 银行卡支持的支付信息
 */
public final class CardInfo {
	/**
	 * Every field stays null until its setter runs; UserSession passes optString results, which
	 * give an empty string rather than null for a missing key.
	 */
	private String customerNo;
	private String sysNo;
	private String cardTypeCode;
	private String bankName;
	/**
     * 支付卡号码
     */
    private String bankCardNo;
    private String protocolNo;
    private String status;
    /**
     * 银行编号
     */
    private String conPayProCode;
    /**
     * productName and ifDefault are read from the capitalised keys "ProductName" and "IfDefault"
     * in the login reply, unlike the other fields.
     */
    private String productName;
    private String ifDefault;
	private String getCustomerNo() {
		return customerNo;
	}
	public final void setCustomerNo(String customerNo) {
		this.customerNo = customerNo;
	}
	private String getSysNo() {
		return sysNo;
	}
	public final void setSysNo(String sysNo) {
		this.sysNo = sysNo;
	}
	private String getCardTypeCode() {
		return cardTypeCode;
	}
	public final void setCardTypeCode(String cardTypeCode) {
		this.cardTypeCode = cardTypeCode;
	}
	public final String getBankName() {
		return bankName;
	}
	public final void setBankName(String bankName) {
		this.bankName = bankName;
	}
	public final String getBankCardNo() {
		return bankCardNo;
	}
	public final void setBankCardNo(String bankCardNo) {
		this.bankCardNo = bankCardNo;
	}
	public final String getProtocolNo() {
		return protocolNo;
	}
	public final void setProtocolNo(String protocolNo) {
		this.protocolNo = protocolNo;
	}
	private String getStatus() {
		return status;
	}
	public final void setStatus(String status) {
		this.status = status;
	}
	public final String getConPayProCode() {
		return conPayProCode;
	}
	public final void setConPayProCode(String conPayProCode) {
		this.conPayProCode = conPayProCode;
	}
	private String getProductName() {
		return productName;
	}
	public final void setProductName(String productName) {
		this.productName = productName;
	}
	private String getIfDefault() {
		return ifDefault;
	}
	public final void setIfDefault(String ifDefault) {
		this.ifDefault = ifDefault;
	}
}
