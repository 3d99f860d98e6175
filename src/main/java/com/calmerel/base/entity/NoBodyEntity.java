package com.calmerel.base.entity;

/**
 * 某些请求的后台返回体为空时，返回给RxObserverFilter做处理
 */
public class NoBodyEntity {

}
