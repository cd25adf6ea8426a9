/*
 * Holds one charity-sale order record, which the class comment ties one-to-one to the value in
 * code. It has one getter and setter per field and no other logic, and it is serializable through
 * BaseBean.
 */
package com.zenvitia.storageservice.bean;

/**
 * @describe:义卖订单数据实体类，和code值一一对应
 */

public class BazaarOrderItemBean extends BaseBean
{

    private String boxorderId;//订单ID
    /**
     * Only 0 (unpaid) and 1 (paid) are described. The setter stores any int unchanged.
     */
    private int payStatus;//订单支付状态0：未支付1：已支付
    /**
     * Per its comment this is the payment time, kept as unparsed text.
     */
    private String creattime;//订单支付时间
    private int  goodsnum;//商品个数
    private String code;

    public String getBoxorderId()
    {
        return boxorderId;
    }

    public void setBoxorderId(String boxorderId)
    {
        this.boxorderId = boxorderId;
    }

    public int getPayStatus()
    {
        return payStatus;
    }

    public void setPayStatus(int payStatus)
    {
        this.payStatus = payStatus;
    }

    public String getCreattime()
    {
        return creattime;
    }

    public void setCreattime(String creattime)
    {
        this.creattime = creattime;
    }

    public int getGoodsnum()
    {
        return goodsnum;
    }

    public void setGoodsnum(int goodsnum)
    {
        this.goodsnum = goodsnum;
    }

    public String getCode()
    {
        return code;
    }

    public void setCode(String code)
    {
        this.code = code;
    }
}
