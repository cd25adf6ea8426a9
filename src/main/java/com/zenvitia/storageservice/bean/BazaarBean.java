/*
 * One item in the charity sale list; all six fields are strings readable through getters only.
 */
package com.zenvitia.storageservice.bean;

/**
 * @describe:拾元（义卖）商品列表的一行
 */
public class BazaarBean {

	private String buyitemlistId;//商品ID
	private String img;//图片
	private String itemName;//名称
	private String price;//价格
	/**
	 * Status is text here, not an int, so callers compare strings.
	 */
	private String status;//状态
	private String city;//发货地

	public String getBuyitemlistId() {
		return buyitemlistId;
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

	public String getStatus() {
		return status;
	}

	public String getCity() {
		return city;
	}
}
