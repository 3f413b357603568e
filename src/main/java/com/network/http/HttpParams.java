/*
 * Gathers a base URL, query pairs, form fields and multipart parts for one request. buildUrl joins
 * the query pairs onto the URL. buildBody packs the fields and parts into a multipart form body.
 * getRequestBuilder exposes the builder that HttpManager finishes.
 */
package com.network.http;

import java.util.ArrayList;

import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;

import com.pridevik.lib.Logger;

public class HttpParams
{
	private String url = null;
	/**
	 * Returned as is, so headers that callers set on it carry into the request HttpManager builds.
	 */
	private Request.Builder requestBuilder = null;
	private ArrayList<KeyValue> queryParams = null;
	private ArrayList<KeyValue> formParams = null;
	private ArrayList<MultipartBody.Part> multipartParts = null;

	public HttpParams(final String url)
	{
		this.url = url;
		this.requestBuilder = new Request.Builder();
		this.queryParams = new ArrayList<>();
		this.formParams = new ArrayList<>();
		this.multipartParts = new ArrayList<>();
	}

	public Request.Builder getRequestBuilder()
	{
		return requestBuilder;
	}

	public void addQuery(final String key, final String value)
	{
		this.queryParams.add(new KeyValue(key,value));
	}

	public void addQuery(final String key, final int value)
	{
		this.queryParams.add(new KeyValue(key,String.valueOf(value)));
	}

	public String buildUrl()
	{
		StringBuffer sb = new StringBuffer();
		sb.append(this.url);
		// Pairs are added in insertion order and without encoding, so callers must pass encoded
		// text. For example, base u with a=1 then b=2 gives u?a=1&b=2. A '?' is added even if the
		// base already holds a query.
		for(int i = 0; i < this.queryParams.size(); i++)
		{
			if(i == 0)
			{
				sb.append("?");
			}
			else
			{
				sb.append("&");
			}
			KeyValue kv = this.queryParams.get(i);
			sb.append(kv.key);
			sb.append("=");
			sb.append(kv.value);
		}
		Logger.info("getUrl-------------->" + sb.toString());
		return sb.toString();
	}

	public void addForm(final String key, final String value)
	{
		KeyValue keyValue = new KeyValue(key,value);
		this.formParams.add(keyValue);
	}

	public void addForm(final String key, final int value)
	{
		KeyValue keyValue = new KeyValue(key,String.valueOf(value));
		this.formParams.add(keyValue);
	}

	public void addForm(final String key, final double value)
	{
		KeyValue keyValue = new KeyValue(key,String.valueOf(value));
		this.formParams.add(keyValue);
	}

	public RequestBody buildBody()
	{
		RequestBody requestBody = null;
		// Returns null when nothing was added. Otherwise plain fields are also sent as multipart
		// form-data parts, ahead of the other parts.
		if(this.formParams.size() > 0 || this.multipartParts.size() > 0)
		{
			MultipartBody.Builder builder = new MultipartBody.Builder();
			builder.setType(MultipartBody.FORM);
			for(KeyValue keyValue : this.formParams)
			{
				builder.addPart(MultipartBody.Part.createFormData(keyValue.key,keyValue.value));
			}
			for(MultipartBody.Part part : this.multipartParts)
			{
				builder.addPart(part);
			}
			requestBody = builder.build();
		}
		return requestBody;
	}
}
