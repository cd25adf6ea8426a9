/*
 * Full details of one auction lot, read-only through getters; prices and counts are strings, while
 * the two yes/no flags are ints.
 */
package com.zenvitia.storageservice.bean;

/**
 * @describe:拍品详情
 */
public class AuctionGoodsDetailsBean {

	private String paiitemlistId;//拍品ID
	/**
	 * Being a primitive int, it defaults to 0, the not-joined value, until something sets it.
	 */
	private int isadd;//1：已参与 0：未参与
	private String img;//图片
	private String itemName;//名称
	private String startprice;//起拍价
	private String downprice;//每分钟降价
	private String lowestprice;//最低价
	private String starttime;//上架时间 yyyy-MM-dd HH:mm:ss
	private String endtime;//下架时间
	private String joinusernum;//参与人数
	private String city;//发货地
	private String weight;//重量
	/**
	 * Also a primitive int, so it defaults to 0, meaning returns are not supported.
	 */
	private int returnsupport;//0：不支持退货 1：支持
	/**
	 * Holds HTML markup, not plain text, so it needs an HTML-capable view to display as intended.
	 */
	private String remark;//描述（HTML）

	public String getPaiitemlistId() {
		return paiitemlistId;
	}

	public int getIsadd() {
		return isadd;
	}

	public String getImg() {
		return img;
	}

	public String getItemName() {
		return itemName;
	}

	public String getStartprice() {
		return startprice;
	}

	public String getDownprice() {
		return downprice;
	}

	public String getLowestprice() {
		return lowestprice;
	}

	public String getStarttime() {
		return starttime;
	}

	public String getEndtime() {
		return endtime;
	}

	public String getJoinusernum() {
		return joinusernum;
	}

	public String getCity() {
		return city;
	}

	public String getWeight() {
		return weight;
	}

	public int getReturnsupport() {
		return returnsupport;
	}

	public String getRemark() {
		return remark;
	}
}
