/*
 * Records one user's part in an auction: which user joined, when, which auction item, and the
 * request's status. It holds both joinpaiuserId and userId, and nothing here links them.
 */
package com.zenvitia.storageservice.bean;

/**竞拍详情数据实体类
 */

public class JoinBean extends BaseBean {
	
	private String joinpaiuserId; //参与用户SID
	private String jointime;//参与竞拍时间
	private String paiId;//竞拍物品SID
	/**
	 * The setter does not check this range, so any int is stored as given.
	 */
	private int status;//'0=已请求，1=已核准,2=已拒绝，3=在竞购，4=过号，取消 5.成功 6.冻结',
	private String userId;
	public String getJoinpaiuserId() {
		return joinpaiuserId;
	}
	public void setJoinpaiuserId(String joinpaiuserId) {
		this.joinpaiuserId = joinpaiuserId;
	}
	public String getJointime() {
		return jointime;
	}
	public void setJointime(String jointime) {
		this.jointime = jointime;
	}
	public String getPaiId() {
		return paiId;
	}
	public void setPaiId(String paiId) {
		this.paiId = paiId;
	}
	public int getStatus() {
		return status;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	public String getUserId() {
		return userId;
	}
	public void setUserId(String userId) {
		this.userId = userId;
	}
	
	
}
