/*
 * Holds the content of one notification: text fields for body, title, summary and time, two image
 * references, a sound Uri and the PendingIntent to fire. Nothing here builds or shows the
 * notification.
 */
package com.zalrinix.digx.mobile.android.dto;

import android.app.PendingIntent;
import android.net.Uri;

public class NotificationDTO
{

	public String body;

	public String large_icon;

	public String large_image;

	public String summary_text;
	
	public String title;
	
	/**
	 * Kept as a String; no format is checked here.
	 */
	public String time;
	
	/**
	 * May be left null, since nothing here sets a default.
	 */
	public Uri soundUri;
	
	/**
	 * Holds a PendingIntent, which getIntent returns as is.
	 */
	public PendingIntent intent;

	public String getBody()
	{
		return body;
	}

	public PendingIntent getIntent()
	{
		return intent;
	}

	public String getLarge_icon()
	{
		return large_icon;
	}

	public String getLarge_image()
	{
		return large_image;
	}

	public Uri getSoundUri()
	{
		return soundUri;
	}

	public String getSummary_text()
	{
		return summary_text;
	}

	public String getTime()
	{
		return time;
	}

	public String getTitle()
	{
		return title;
	}

	public void setBody(String body)
	{
		this.body = body;
	}

	public void setIntent(PendingIntent intent)
	{
		this.intent = intent;
	}

	public void setLarge_icon(String large_icon)
	{
		this.large_icon = large_icon;
	}

	public void setLarge_image(String large_image)
	{
		this.large_image = large_image;
	}

	public void setSoundUri(Uri soundUri)
	{
		this.soundUri = soundUri;
	}

	public void setSummary_text(String summary_text)
	{
		this.summary_text = summary_text;
	}

	public void setTime(String time)
	{
		this.time = time;
	}

	public void setTitle(String title)
	{
		this.title = title;
	}

}
