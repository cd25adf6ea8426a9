/*
 * One cloud album row: ten strings fixed at construction plus a selection flag, the only field
 * with a setter.
 */
package com.zenvitia.storageservice.bean;

/**
 * @describe:云相册列表的一行；bo 记录这一行是否被勾选
 */
public class XuanZhongBean {

	private String spaceId;//相册ID
	private String spaceName;//相册名称
	private String creatime;//创建时间
	private String spaceNum;//照片张数
	private String fenState;//共享状态
	private String listNote;//清单
	/**
	 * Four separate image fields, each with its own getter rather than a list.
	 */
	private String img1;
	private String img2;
	private String img3;
	private String img4;
	private boolean bo;//是否选中

	/**
	 * Takes all eleven values positionally in field order; ten of them are strings, so two swapped
	 * arguments still compile and only show up as wrong data.
	 */
	public XuanZhongBean(String spaceId, String spaceName, String creatime,
			String spaceNum, String fenState, String listNote, String img1,
			String img2, String img3, String img4, boolean bo) {
		this.spaceId = spaceId;
		this.spaceName = spaceName;
		this.creatime = creatime;
		this.spaceNum = spaceNum;
		this.fenState = fenState;
		this.listNote = listNote;
		this.img1 = img1;
		this.img2 = img2;
		this.img3 = img3;
		this.img4 = img4;
		this.bo = bo;
	}

	public String getSpaceId() {
		return spaceId;
	}

	public String getSpaceName() {
		return spaceName;
	}

	public String getCreatime() {
		return creatime;
	}

	public String getSpaceNum() {
		return spaceNum;
	}

	public String getFenState() {
		return fenState;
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

	/**
	 * The flag lives in this object, so toggling a row changes it for every holder of the same
	 * instance.
	 */
	public void setBo(boolean bo) {
		this.bo = bo;
	}
}
