/*
 * One won auction item awaiting settlement: server fields are read-only and a single local
 * checkbox flag can change.
 */
package com.zenvitia.storageservice.bean;

/**
 * @describe:拍到待结算的一行；select 只在本地记录是否勾选
 */
public class AuctionPendingBean {

	private String paiorderitemId;//待结算条目ID
	private String img;//图片
	private String itemName;//名称
	private String price;//成交价
	private String endtime;//结算截止时间 yyyy-MM-dd HH:mm:ss
	/**
	 * A primitive boolean, so every new row starts unchecked; only setSelect changes it.
	 */
	private boolean select;

	public String getPaiorderitemId() {
		return paiorderitemId;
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

	public String getEndtime() {
		return endtime;
	}

	public boolean isSelect() {
		return select;
	}

	public void setSelect(boolean select) {
		this.select = select;
	}
}
