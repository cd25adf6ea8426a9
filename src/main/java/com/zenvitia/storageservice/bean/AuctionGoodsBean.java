package com.zenvitia.storageservice.bean;

/**
 * @describe:拍品（箱子）列表的一行：项目下的拍品和我参与的拍品
 */
public class AuctionGoodsBean {

	private String paiitemlistId;//拍品ID
	private String img;//图片
	private String itemName;//名称
	private String startprice;//起拍价
	private String downprice;//每分钟降价
	private String lowestprice;//最低价
	private String starttime;//开始时间 yyyy-MM-dd HH:mm:ss
	private String endtime;//结束时间 yyyy-MM-dd HH:mm:ss
	private String city;//发货地
	private int status;//拍品列表：1 已参与；我参与的：1 预告 2 拍卖中 3 结束

	public String getPaiitemlistId() {
		return paiitemlistId;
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

	public String getCity() {
		return city;
	}

	public int getStatus() {
		return status;
	}
}
