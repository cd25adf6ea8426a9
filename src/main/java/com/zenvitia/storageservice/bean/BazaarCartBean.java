/*
 * One cart line in the charity sale: four server strings plus a local selection flag.
 */
package com.zenvitia.storageservice.bean;

/**
 * @describe:拾元购物车的一行；selected 只在本地记录是否勾选
 */
public class BazaarCartBean {

	private String buyorderitemId;//购物车条目ID
	private String img;//图片
	private String itemName;//名称
	private String price;//价格
	/**
	 * Defaults to false, so each line starts unticked until setSelected is called.
	 */
	private boolean selected;

	public String getBuyorderitemId() {
		return buyorderitemId;
	}

	public String getImg() {
		return img;
	}

	public String getItemName() {
		return itemName;
	}

	public String getPrice() {
		return price;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}
}
