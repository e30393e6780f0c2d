/*
 * Describes a bank card the user has bound: record and user ids, a name, the bank's id and name,
 * the card type, a branch address, a phone number, the card number, and icon and background image
 * URLs.
 */
package com.quararen.yum.laigao.bean;

/**
 * 我绑定的银行卡
 */
public class MyBankCard extends BaseModle {
	private static final long serialVersionUID = 1L;

	private int id;
	private int uid;
	private String name;
	private int bank_id;
	/**
	 * 1 储蓄卡，2 信用卡
	 */
	private int bank_type;
	private String bank_address;
	private String mobile;
	/**
	 * Kept as a String, so leading zeros and the full length survive as received.
	 */
	private String number;
	private String bank_name;
	private String iconUrl;
	private String bgimageUrl;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	/**
	 * uid, name, bank_id, bank_address, mobile and iconUrl have setters but no getters, so only
	 * id, bank_type, number, bank_name and bgimageUrl can be read back.
	 */
	public void setUid(int uid) {
		this.uid = uid;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setBank_id(int bank_id) {
		this.bank_id = bank_id;
	}

	public int getBank_type() {
		return bank_type;
	}

	public void setBank_type(int bank_type) {
		this.bank_type = bank_type;
	}

	public void setBank_address(String bank_address) {
		this.bank_address = bank_address;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public String getBank_name() {
		return bank_name;
	}

	public void setBank_name(String bank_name) {
		this.bank_name = bank_name;
	}

	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}

	public String getBgimageUrl() {
		return bgimageUrl;
	}

	public void setBgimageUrl(String bgimageUrl) {
		this.bgimageUrl = bgimageUrl;
	}
}
