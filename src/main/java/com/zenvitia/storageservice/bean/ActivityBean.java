/*
 * One row of the charity project list, kept as five strings; the class has getters only, so
 * nothing in it changes a value once the object exists.
 */
package com.zenvitia.storageservice.bean;

/**
 * @describe:公益项目列表的一行
 */
public class ActivityBean {

	private String commonId;//公益项目ID
	private String pic;//图片
	private String title;//标题
	private String note;//简介
	private String isdefault;//"0"：不是默认项目，其他：默认

	public String getCommonId() {
		return commonId;
	}

	public String getPic() {
		return pic;
	}

	public String getTitle() {
		return title;
	}

	public String getNote() {
		return note;
	}

	public String getIsdefault() {
		return isdefault;
	}
}
