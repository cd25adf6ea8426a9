/*
 * One order in the charity sale or auction order lists, read-only through getters.
 */
package com.zenvitia.storageservice.bean;

/**
 * @describe:拾元/拍卖订单列表的一行（Gson 按 JSON 字段名解析）
 */
public class OrderItemBean {

	private String paiorderId;//订单ID
	/**
	 * A primitive int, so if the JSON lacks it the field keeps 0 and the order reads as unpaid.
	 */
	private int status;//0：未支付，其他：已支付
	private String itemNum;//商品数量
	private String code;//订单编号
	private String creatime;//下单时间

	public String getPaiorderId() {
		return paiorderId;
	}

	public int getStatus() {
		return status;
	}

	public String getItemNum() {
		return itemNum;
	}

	public String getCode() {
		return code;
	}

	public String getCreatime() {
		return creatime;
	}
}
