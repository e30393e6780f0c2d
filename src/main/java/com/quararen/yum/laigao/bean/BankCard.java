/*
 * Holds one bank option. bgImage and isOpen have setters but no getters here, so only id, name and
 * icon can be read back from this class.
 */
package com.quararen.yum.laigao.bean;

/**
 * 可选的银行（添加银行卡时选择）
 */
public class BankCard extends BaseModle {
	private static final long serialVersionUID = 1L;

	private int id;
	private String name;
	private String icon;
	private String bgImage;
	private int isOpen;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public void setBgImage(String bgImage) {
		this.bgImage = bgImage;
	}

	public void setIsOpen(int isOpen) {
		this.isOpen = isOpen;
	}
}
