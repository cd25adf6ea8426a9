/*
 * Holds one auction order: its order code, total price, shipping fee, the chosen address id with
 * its address text, the recipient's name and phone, and the list of item beans in buyitemList.
 * Prices and fees are kept as strings, so any arithmetic needs parsing first. It is a plain
 * mutable bean with one getter and setter per field, and it is serializable through BaseBean.
 */
package com.zenvitia.storageservice.bean;

import java.util.List;

/**
 * @describe:竞拍订单的Bean
 */

public class AuctionOrderBean extends BaseBean
{

    private String orderCode;//订单多编号
    /**
     * Text, not a number. The class never checks or recomputes it against the items or sendFee.
     */
    private String totalmoney;//总价
    private String sendFee;//快递费用
    /**
     * addrId and address are set separately. Nothing here keeps them in step when one changes.
     */
    private String addrId;//地址Id
    private String address;//地址
    private String realName;//收货人名字
    private String mobilPhone;//收件人电话
    /**
     * Null until setBuyitemList is called. The setter stores the list reference it is given.
     */
    private List<AuctionOrderItemBean>buyitemList;//商品订单列表

    public String getOrderCode()
    {
        return orderCode;
    }

    public void setOrderCode(String orderCode)
    {
        this.orderCode = orderCode;
    }

    public String getTotalmoney()
    {
        return totalmoney;
    }

    public void setTotalmoney(String totalmoney)
    {
        this.totalmoney = totalmoney;
    }

    public String getSendFee()
    {
        return sendFee;
    }

    public void setSendFee(String sendFee)
    {
        this.sendFee = sendFee;
    }

    public String getAddrId()
    {
        return addrId;
    }

    public void setAddrId(String addrId)
    {
        this.addrId = addrId;
    }

    public String getAddress()
    {
        return address;
    }

    public void setAddress(String address)
    {
        this.address = address;
    }

    public String getRealName()
    {
        return realName;
    }

    public void setRealName(String realName)
    {
        this.realName = realName;
    }

    public String getMobilPhone()
    {
        return mobilPhone;
    }

    public void setMobilPhone(String mobilPhone)
    {
        this.mobilPhone = mobilPhone;
    }

    public List<AuctionOrderItemBean> getBuyitemList()
    {
        return buyitemList;
    }

    public void setBuyitemList(List<AuctionOrderItemBean> buyitemList)
    {
        this.buyitemList = buyitemList;
    }

}
