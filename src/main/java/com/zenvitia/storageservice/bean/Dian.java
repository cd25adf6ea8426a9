/*
 * Pairs an order id with a picture or video address and a boolean flag, for a list of several
 * orders. It does not extend BaseBean, so it is not Serializable.
 */
package com.zenvitia.storageservice.bean;

/**多个订单数据列表   数据模型
 */
public class Dian {
	private String boxlistId;//订单ID
	private String pic;//商品视频地址或者商品图片
	private boolean bo;//点
	public String getBoxlistId() {
		return boxlistId;
	}
	public void setBoxlistId(String boxlistId) {
		this.boxlistId = boxlistId;
	}
	public String getPic() {
		return pic;
	}
	public void setPic(String pic) {
		this.pic = pic;
	}
	public boolean getBo() {
		return bo;
	}
	public void setBo(boolean bo) {
		this.bo = bo;
	}
	
	 /**
	  * Fills all three fields at once. The empty constructor leaves them null and false.
	  */
	 public Dian(String boxlistId, String pic,boolean bo){
		   
		   this.boxlistId=boxlistId;
		   this.pic=pic;
		   this.bo=bo;
	}
	 
	public Dian() {

	}
}
