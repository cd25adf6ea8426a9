/*
 * One auction session in the auction project list; counts and times are all kept as strings and
 * exposed through getters only.
 */
package com.zenvitia.storageservice.bean;

/**
 * @describe:拍卖项目（专场）列表的一行
 */
public class AuctionBean {

	private String paiprojectId;//拍卖项目ID
	private String img;//图片
	private String num;//拍品数量
	private String joinusernum;//参与人数
	private String paiednum;//完成数量
	/**
	 * Both times stay as text in the stated format, so any countdown or comparison must parse them
	 * first.
	 */
	private String starttime;//开始时间 yyyy-MM-dd HH:mm:ss
	private String endtime;//结束时间 yyyy-MM-dd HH:mm:ss

	public String getPaiprojectId() {
		return paiprojectId;
	}

	public String getImg() {
		return img;
	}

	public String getNum() {
		return num;
	}

	public String getJoinusernum() {
		return joinusernum;
	}

	public String getPaiednum() {
		return paiednum;
	}

	public String getStarttime() {
		return starttime;
	}

	public String getEndtime() {
		return endtime;
	}
}
