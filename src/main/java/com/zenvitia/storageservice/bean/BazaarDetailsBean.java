/*
 * Full details of one charity sale item, read-only through getters; only the cart flag is an int.
 */
package com.zenvitia.storageservice.bean;

/**
 * @describe:拾元商品详情
 */
public class BazaarDetailsBean {

	/**
	 * Primitive int defaulting to 0, the not-in-cart value, until set.
	 */
	private int isAdd;//1：已加入购物车 0：未加入
	private String img;//图片
	private String itemName;//名称
	private String price;//价格
	private String city;//发货地
	private String weight;//重量
	private String status;//状态
	/**
	 * HTML markup, not plain text.
	 */
	private String remark;//描述（HTML）

	public int getIsAdd() {
		return isAdd;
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

	public String getCity() {
		return city;
	}

	public String getWeight() {
		return weight;
	}

	public String getStatus() {
		return status;
	}

	public String getRemark() {
		return remark;
	}
}
