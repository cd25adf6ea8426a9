/*
 * Holds the server base address and the relative endpoint names the app posts to.
 * PushData.httpClientSend builds each full address as SERVER_URL plus one of these names at the
 * moment a request is sent. The fields are public static and not final, so any code can reassign
 * them; PushData.setIPAddress does this for SERVER_URL. A caller passes a name to PushData and
 * gets the same string back in OnMessageResponse, so a screen tells replies apart by comparing
 * with equals against these constants, as XuanZeDiZhiActivity does with ADDRESSLIST.
 */
package com.zenvitia.storageservice.utils;

/**
 * Declares only static string fields, so callers never need an instance.
 */
public class Constant {
	
	/**
	 * Ends in a slash so a relative name joins straight onto it, e.g. SERVER_URL + ADDRESSLIST
	 * gives the path ending "/app/addresslist.ashx". PushData reads the field on every send, so a
	 * change made through setIPAddress applies to all requests sent afterwards.
	 */
	public static String SERVER_URL = "http://app.service.example:81/app/";
	
	//获取验证码
	public static String GETVERICODE = "getVeriCode.ashx";
	
	//注册
	public static String REGIST = "regist.ashx";
	
	//重置密码
	public static String RESETPWD = "resetPwd.ashx";
	
	//登录
	public static String LOGIN = "login.ashx";
	
	//更改密码
	public static String UPDATEPWD = "updatePwd.ashx";
	
	//修改联系方式
	public static String UPDATEUSER = "updateUser.ashx";
	
	//上传头像
	public static String UPFILEHEADPIC = "upfileHeadPic.ashx";
	
	//账户列表
	public static String BACKCOUNTLIST = "backCountlist.ashx";
	
	//删除账户
	public static String DELBACKCOUNT = "delBackCount.ashx";
	
	//编辑账户
	public static String EDITBACKCOUNT = "editBackCount.ashx";
	

	//修改默认账户
	public static String CHOOSEBACKCOUNT = "chooseBackCount.ashx";
	
	//添加账户
	public static String ADDBACKCOUNT = "addBackCount.ashx";
	
	//添加地址
	public static String ADDADDRESS = "addAddress.ashx";
	
	//地址列表
	public static String ADDRESSLIST = "addresslist.ashx";
	
	//删除地址
	public static String DELADDRESS = "delAddress.ashx";
	
	//编辑地址
	public static String EDITADDRESS = "editAddress.ashx";
	
	//选择默认地址
	public static String CHOOSEADDRESS = "chooseAddress.ashx";
	
	//常用地址列表
	public static String COMMONLIST = "CommonList.ashx";
	
	//选择常用地址
	public static String CHOOSECOMMON = "chooseCommon.ashx";
	
	//添加空间--个人
	public static String ADDSPACE = "addSpace.ashx";
	
	//空间状态
	public static String LISTSPACE = "listSpace.ashx";
	
	//编辑空间--个人
	public static String EDITSPACE = "editSpace.ashx";
	
	//删除空间
	public static String DELSPACE = "delSpace.ashx";
	
	
	/**
	 * 会员剩余空间(重新购箱)
	 */
	//添加空间--剩余空间
	public static String ADDMBSPACE = "addmbSpace.ashx";
	
	//会员剩余空间列表
	public static String MBSPACELIST = "mbSpacelist.ashx";
	
	//编辑空间--剩余空间
	public static String EDITMBSPACE = "editmbSpace.ashx";
	
	//删除空间
	public static String DELMBSPACE = "delmbSpace.ashx";
	
	
	
	
	/**
	 * 创建盘箱
	 */
	//创建盘箱--箱
	public static String ADDFENBOX = "addFenBox.ashx";
	
	//盘箱列表
	public static String LISTFENBOX = "listFenBox.ashx";
	
	//已分享盘箱列表
	public static String WAITFENBOX = "waitFenBox.ashx";
	
	//取消盘箱
	public static String CLOSEFENBOX = "closeFenBox.ashx";
	
	/**
	 * 转移(入库/出库)
	 */
	//转移--整箱(入库/出库)
	public static String ADDMOVEBOXORDER = "addMoveBoxOrder.ashx";
	
	//转移列表(入库/出库)
	public static String LISTMOVEBOXORDER = "listMoveBoxOrder.ashx";
	
	//接受转移中
	public static String WAITMOVEBOXORDER = "waitMoveBoxOrder.ashx";
	
	//同意接收箱
	public static String ALLOWMOVEBOXORDER = "allowMoveBoxOrder.ashx";
	
	//拒绝接收箱
	public static String BACKMOVEBOXORDER = "backMoveBoxOrder.ashx";
	
	
	
	/**
	 * 个人卖箱
	 */
	//我卖的箱
	public static String BOXLIST = "boxList.ashx";
	
	//添加了购物车
	public static String ADDBUYBOXCAR = "addBuyBoxCar.ashx";
	
	//取消购物车中指定盒子线
	public static String DELBUYBOXCAR = "delBuyBoxCar.ashx";
	
	//线易卖盘箱的盒子列表
	public static String SELECTBUYBOXCAR = "selectBuyBoxCar.ashx";
	
	//添加购物车中商品数量
	public static String ADDBUYBOXCARITEMNUM = "addBuyBoxCarItemNum.ashx";
	
	//取消购物车中商品数量
	public static String DELBUYBOXCARITEMNUM = "delBuyBoxCarItemNum.ashx";
	
	//确认购物车(包含地址,优惠券)
	public static String CONFIRMBUYBOXORDER = "confirmBuyBoxOrder.ashx";
	
	//提交购物车订单
	public static String LOOKBUYBOXORDER = "lookBuyBoxOrder.ashx";
	
	//搜索整理的订单--判别是否需要再次支付
	public static String SEARCHBUYBOXORDER = "searchBuyBoxOrder.ashx";
	
	
	
	/**
	 * 线上发货
	 */
	//发货--输入条形码查询
	public static String BOXDETAIL = "boxDetail.ashx";
	
	//输入条形码提交的结果
	public static String SKANRESULT = "skanResult.ashx";
	
	//整理完毕提交
	public static String BINDBOX = "bindBox.ashx";
	
	/**
	 * 盘点盒子线
	 */
	//盒子线列表
	public static String BOXITEMLIST = "boxitemList.ashx";
	
	//盒子线编辑
	public static String EDITBOX = "editBox.ashx";
	
	//盒子线删除
	public static String DELBOXITEM = "delBoxitem.ashx";
	
	//添加盒子线
	public static String ADDBOXITEM = "addBoxitem.ashx";
	
	//盒子线详情
	public static String BOXITEMDETAIL = "boxitemDetail.ashx";
	
	//盒子编辑
	public static String EDITBOXITEM = "editBoxitem.ashx";
	
	
	
	
	/**
	 * 创建盘盒(待办列表)
	 */
	//分享给好友
	public static String ADDFENTBOXS = "addFentBox.ashx";
	
	//我的盒子列表
	public static String MYFENTBOXS = "myFentBox.ashx";
	
	//已分享盒子列表
	public static String LISTFENTBOXS = "listFentBox.ashx";
	
	//删除已分享盒子
	public static String CLOSEFENTBOXS = "closeFentBox.ashx";
	
	//盒子盘点(待办已办列表)
	public static String ADLIST = "adList.ashx";
	
	
	//用户首页个人
	public static String USERINFO = "userInfo.ashx";
	
	//盘盒列表
	public static String DISTINCTLIST = "distinctList.ashx";
	
	//同意手动盘盒
	public static String ALLOWFENBOX = "allowFenBox.ashx";
	
	//我的盘盒列表
	public static String MYFENBOX = "myFenBox.ashx";
	
	
	
	/**
	 * 购箱(手动创建)
	 */
	//购箱支付
	public static String BOXRENT = "boxRent.ashx";

	//库存箱子列表(套餐/单个)
	public static String SEARCHSTOREBOX = "searchstoreBox.ashx";
	
	//生成库存箱子订单
	public static String ADDSTOREBOX = "addstoreBox.ashx";
	
	//箱套餐的盒子线
	public static String STOREBOXITEMLIST = "storeBoxitemList.ashx";
	
	//箱单个的盒子线
	public static String COMMONBOXITEMLIST = "commonboxitemList.ashx";
	
	//再次支付
	public static String SEARCHAGAIN = "searchAgain.ashx";
	
	//支付成功
	public static String PAYAGAIN = "payAgain.ashx";
	
	
	/**
	 * 盘箱(手动创建)
	 */
	//待使用的箱子列表
	public static String SEARCHBACKBOXLIST = "searchbackBoxList.ashx";
	
	//空间是否够用(自动修改)
	public static String TAKEBACKBOXLIST = "takebackBoxList.ashx";
	
	//盘单个生成订单
	public static String ADDCOMMONBOX = "addcommonBox.ashx";
	
	
	
	
	/**
	 * 慈善
	 */
	//代表慈善项目列表
	public static String PAIPROJECTLIST = "paiProjectList.ashx";
	
	//项目下的箱子列表
	public static String PAIITEMLIST = "paiItemList.ashx";
	
	//个人加入慈善箱子
	public static String JOINPAIITEM = "joinPaiItem.ashx";
	
	//个人加入慈善箱子(从购物车取消)
	public static String CANCELJOINPAIITEM = "cancelJoinPaiItem.ashx";
	
	//慈善箱子详情
	public static String PAIITEMDETAIL = "paiItemDetail.ashx";
	
	//搜索慈善项目箱子名称
	public static String SEARCHPAIITEMLIST = "searchPaiItemList.ashx";
	
	//我参与的项目箱子列表
	public static String USERJOINPAIITEMLIST = "userJoinPaiItemList.ashx";
	

	/**
	 * 个人买箱
	 */
	//我购买的项目列表
	public static String BUYITEMLIST = "buyItemList.ashx";
	
	//查询项目箱子
	public static String SEARCHBUYITEMLIST = "searchBuyItemList.ashx";
	
	//确认购箱位置数量
	public static String BUYITEMDETAIL = "buyItemDetail.ashx";
	
	//加入购物车
	public static String ADDBUYITEMCAR = "addBuyItemCar.ashx";
	
	//购物车内个人物品列表
	public static String SELECTBUYITEMCAR = "selectBuyitemCar.ashx";
	
	//点击加号直接购买
	public static String DELBUYITEMCARNOW = "delBuyItemCarNow.ashx";
	
	//取消购物车中指定商品位置
	public static String DELBUYITEMCAR = "delBuyitemCar.ashx";
	
	//生成购箱订单
	public static String DEALBUYITEMORDER = "dealBuyitemOrder.ashx";
	
	//生成订单列表
	public static String LISTBUYITEMORDER = "listBuyitemOrder.ashx";
	
	
	
	
	
	
	
	
	
	
	
	
	
	/**
	 * 慈善
	 */
	//箱子销售号
	public static String LOOKCHARITYSALEORDERLIST = "lookCharitySaleOrderList.ashx";
	

	
	/**
	 * 个人卖箱
	 */
	//添加购物车后直接支付
	public static String LOOKBUYBOXORDERLIST = "lookBuyBoxOrderList.ashx";
	
	
	/**
	 * 线下发货
	 */
	//发货条形码提交
	public static String ADDMOVETBOXORDER = "addMovetBoxOrder.ashx";
	
	/**
	 * 拍卖箱体销售
	 */
	//代办拍卖销售列表
	public static String USERTODEALPAIITEMLIST = "userTodealPaiItemList.ashx";
	
	//加入物品进项目
	public static String PAIJOINPAIITEM = "paiJoinPaiItem.ashx";
	
	//拍卖代办条目操作
	public static String DEALPAIITEMORDER = "dealPaiitemOrder.ashx";
	
	//搜索拍卖订单
	public static String SEARCHPAIITEMORDER  = "searchPaiitemOrder.ashx";
	
	//个人闲置物品详情
	public static String COMMONDETAIL = "CommonDetail.ashx";
	
	//生成订单id--跳转订单支付
	public static String LOOKBUYITEMORDERLIST = "lookBuyitemOrderList.ashx";
	
	//代金券列表
	public static String VOUCHERLIST = "voucherList.ashx";
	
	//再次售卖
	public static String SEARCHCOMMONBOX = "searchcommonBox.ashx";
	
	/**
	 * 再次购箱
	 */
	//生成最近的订单
	public static String LOOKSTOREBOX = "lookstoreBox.ashx";
	/**
	 * Like the other endpoint names, this is only a relative path. The request fields come from
	 * the RequestParams the caller builds.
	 */
	public static String LOOKAGAIN = "lookAgain.ashx";
	
	/**
	 * 再次盘箱
	 */
	public static String LOOKBACKBOX = "lookbackBox.ashx";
	
	
	/**
	 * 再次售箱
	 */
	public static String LOOKCOMMONBOX = "lookcommonBox.ashx";
	
	/**
	 * 再次拍卖
	 */
	public static String LOOKPAIITEMORDER = "lookpaiitemOrder.ashx";
	
	
	/**
	 * 销售拍卖箱
	 */
	public static String LOOKSELLITEMORDER = "looksellitemOrder.ashx";
	
	
	/**
	 * 我的销售(我卖的盘箱)
	 */
	//我卖的盘箱列表
	public static String USERBOXSALELIST = "userBoxSaleList.ashx";
	
	//我卖的盘箱列表--》异常看
	public static String USERBOXSALEDETAIL = "userBoxSaleDetail.ashx";
	
	

	/**
	 * 绑定智能仓储管家用户
	 */
	//（输入管家仓库最后4位）
	public static String GETMEMBERCODE = "getMembercode.ashx";
	
	//护理箱序列号
	public static String GETBOXCODE = "getBoxcode.ashx";
	
	
	/**
	 * 绑定空间
	 */
	public static String GETSPACECODE = "getSpacecode.ashx";
	
	
	/**
	 * 我的慈善
	 */
	public static String USERCHARITYSALELIST = "userCharitySaleList.ashx";
	
	//确认收货(代办买箱)
	public static String CONFIRMGET = "confirmGet.ashx";
	
	//首页跑马灯
	public static String SHOWNEWS = "shownews.ashx";
	
	/**
	 * Relative endpoint name. As with the rest, the value posted to is the one the field holds at
	 * send time.
	 */
	public static String VALSYS = "valsys.ashx";
}
