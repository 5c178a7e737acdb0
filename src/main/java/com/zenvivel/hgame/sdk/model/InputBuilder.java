/*
 * Lets each request input turn itself into an HTTP entity, with an overload that takes extra
 * key/value pairs for the body.
 */
package com.zenvivel.hgame.sdk.model;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.apache.http.HttpEntity;

public interface InputBuilder {
	/**
	 * Plain key/value pair passed in the appendixs list; neither part is checked for null here.
	 */
	public static class NameValueObj
	{
		public String key;
		public String value;
		public NameValueObj(String key,String value)
		{
			this.key = key;
			this.value = value;
		}
	}
	public HttpEntity buildEntity() throws UnsupportedEncodingException;
	public HttpEntity buildEntity(ArrayList<NameValueObj> appendixs) throws UnsupportedEncodingException;
}
