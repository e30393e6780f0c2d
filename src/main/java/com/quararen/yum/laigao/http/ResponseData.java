/*
 * Callback through which a finished request hands back its id and raw string result.
 */
package com.quararen.yum.laigao.http;

/**
 * 请求结果回调：reponseId 标识是哪个请求，data 为返回的数据。
 */
public interface ResponseData {
	public void getResponseData(int reponseId,String data);
}
