/*
 * Holds one listed box order: its id, picture, bar code, item description and expiry time, all
 * kept as plain strings. It is a getter and setter bean with no logic, and it is serializable
 * through BaseBean.
 */
package com.zenvitia.storageservice.bean;

public class Daoqitixingliebiao extends BaseBean{
	private String boxId;//订单id
	private String img1;//商品图片
	private String boxbarCode;//二维码
	private String itemDetail;//物品描述
	/**
	 * Unparsed text, so callers must parse it before comparing or sorting by time.
	 */
	private String endTime;//到期时间
	public String getBoxId() {
		return boxId;
	}
	public void setBoxId(String boxId) {
		this.boxId = boxId;
	}
	public String getImg1() {
		return img1;
	}
	public void setImg1(String img1) {
		this.img1 = img1;
	}
	public String getBoxbarCode() {
		return boxbarCode;
	}
	public void setBoxbarCode(String boxbarCode) {
		this.boxbarCode = boxbarCode;
	}
	
	public String getEndTime() {
		return endTime;
	}
	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}
	public String getItemDetail() {
		return itemDetail;
	}
	public void setItemDetail(String itemDetail) {
		this.itemDetail = itemDetail;
	}
	
	
}
