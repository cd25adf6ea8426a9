package com.zenvitia.storageservice.bean;

import java.io.Serializable;

/**
 * @describe:所有的实体Bean的基类
 */
public class BaseBean implements Serializable
{
}
