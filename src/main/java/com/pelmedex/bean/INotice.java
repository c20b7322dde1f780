package com.pelmedex.bean;

/**
 * 提醒事件的统一类型标记接口。
 */
public interface INotice {

}
