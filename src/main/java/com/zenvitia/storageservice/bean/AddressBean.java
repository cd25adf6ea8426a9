/*
 * Holds a chosen delivery address as eight strings set one by one; the class defines setters but
 * no getters.
 */
package com.zenvitia.storageservice.bean;

/**
 * @describe:选中的收货地址，XuanZeDiZhiActivity 以 "address" 放进返回的 Intent
 */
public class AddressBean extends BaseBean {

	private String addressId;//地址ID
	private String province;//省
	private String city;//市
	private String zone;//区
	private String roadName;//街道
	private String mobilPhone;//收货人电话
	private String userName;//收货人
	/**
	 * Stores the district code while zone holds its name; each has its own setter, so nothing here
	 * keeps the two in agreement.
	 */
	private String areaId;//区的编码

	public void setAddressId(String addressId) {
		this.addressId = addressId;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public void setZone(String zone) {
		this.zone = zone;
	}

	public void setRoadName(String roadName) {
		this.roadName = roadName;
	}

	public void setMobilPhone(String mobilPhone) {
		this.mobilPhone = mobilPhone;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public void setAreaId(String areaId) {
		this.areaId = areaId;
	}
}
