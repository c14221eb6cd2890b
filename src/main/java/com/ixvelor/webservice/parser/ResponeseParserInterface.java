package com.ixvelor.webservice.parser;

import com.ixvelor.entity.Result;

import java.util.List;

import org.json.JSONException;

/**
 * Web服务返回值解析接口
 */
public interface ResponeseParserInterface<T> {

	/**
	 * 解析无数据返回的结果集
	 */
	public Result parserTagsToObject(String json) throws JSONException;


	/**
	 * 解析具体实现类模型的List数据
	 */
	public List<T> parserTagsToList(String json) throws JSONException;
}
