/*
 * Warehouse box row with exactly the shape and behaviour of the local box row; it adds no fields
 * or methods.
 */
package com.zenvitia.storageservice.bean;

/**
 * @describe:仓库箱列表的一行（bindTime 放入库时间）；与本地箱的一行同形；bo 记录这一行是否被勾选
 */
public class XuanZhongBean_CangKu extends XuanZhongBean_BenDi {

	public XuanZhongBean_CangKu(String boxId, String boxName, String bindTime,
			String boxNum, String status, String barCode, String img1,
			String img2, String img3, String img4, boolean bo) {
		super(boxId, boxName, bindTime, boxNum, status, barCode, img1, img2, img3, img4, bo);
	}
}
