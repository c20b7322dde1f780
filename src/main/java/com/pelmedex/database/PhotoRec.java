/*
 * Serializable holder for one picture record: ids, small and source image URLs, and a description.
 * The description is never returned as null.
 */
package com.pelmedex.database;

import java.io.Serializable;

public class PhotoRec implements Serializable
{
	String	picid;
	String	id;
	String	url_small;
	String	url_source;
	String	description;

	public String getUrl_small()
	{
		return url_small;
	}

	public void setUrl_small(String url_small)
	{
		this.url_small = url_small;
	}

	public String getUrl_source()
	{
		return url_source;
	}

	public void setUrl_source(String url_source)
	{
		this.url_source = url_source;
	}

	public String getDescription()
	{
		// Returns "" instead of null.
		return description != null ? description : "";
	}

	public void setDescription(String des)
	{
		// Ignores null and the literal text "null", so the previous description stays.
		if (des != null && !des.equals("null"))
		{
			description = des;
		}
	}

	public String getPicid()
	{
		return picid;
	}

	public void setPicid(String picid)
	{
		this.picid = picid;
	}

	public String getId()
	{
		return id;
	}

	public void setId(String id)
	{
		this.id = id;
	}
	

}
