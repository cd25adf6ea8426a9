/*
 * One item inside an auction checkout order: image, name and price as strings, readable only
 * through getters.
 */
package com.zenvitia.storageservice.bean;

/**
 * @describe:拍卖结算订单里的一件商品（AuctionOrderBean.buyitemList 的元素）
 */
public class AuctionOrderItemBean extends BaseBean {

	private String img;//图片
	private String itemName;//名称
	private String price;//价格

	public String getImg() {
		return img;
	}

	public String getItemName() {
		return itemName;
	}

	public String getPrice() {
		return price;
	}
}
