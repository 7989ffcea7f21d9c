package com.prinevo.adkx.http.model;

/**
 * @Description: 无数据获取Response
 */
public final class PuPuEmptyResponse<T> extends PuPuResponse2<T> {


}
