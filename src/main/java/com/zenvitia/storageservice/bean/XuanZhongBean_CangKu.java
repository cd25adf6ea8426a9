package com.zenvitia.storageservice.bean;

/**
 * @describe:仓库箱列表的一行（bindTime 放入库时间）；bo 记录这一行是否被勾选
 */
public class XuanZhongBean_CangKu {

	private String boxId;//箱子ID
	private String boxName;//箱子名称
	private String bindTime;//绑定时间
	private String boxNum;//照片张数
	private String status;//状态
	private String barCode;//箱号
	private String img1;
	private String img2;
	private String img3;
	private String img4;
	private boolean bo;//是否选中

	public XuanZhongBean_CangKu(String boxId, String boxName, String bindTime,
			String boxNum, String status, String barCode, String img1,
			String img2, String img3, String img4, boolean bo) {
		this.boxId = boxId;
		this.boxName = boxName;
		this.bindTime = bindTime;
		this.boxNum = boxNum;
		this.status = status;
		this.barCode = barCode;
		this.img1 = img1;
		this.img2 = img2;
		this.img3 = img3;
		this.img4 = img4;
		this.bo = bo;
	}

	public String getBoxId() {
		return boxId;
	}

	public String getBoxName() {
		return boxName;
	}

	public String getBindTime() {
		return bindTime;
	}

	public String getBoxNum() {
		return boxNum;
	}

	public String getStatus() {
		return status;
	}

	public String getBarCode() {
		return barCode;
	}

	public String getImg1() {
		return img1;
	}

	public String getImg2() {
		return img2;
	}

	public String getImg3() {
		return img3;
	}

	public String getImg4() {
		return img4;
	}

	public boolean getBo() {
		return bo;
	}

	public void setBo(boolean bo) {
		this.bo = bo;
	}
}
