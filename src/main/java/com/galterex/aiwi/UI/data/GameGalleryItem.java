/*
 * Groups the views of one gallery entry with its game id, URL and app id strings; every field
 * starts null until assigned.
 */
package com.galterex.aiwi.UI.data;

import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

public class GameGalleryItem
{
	public ImageView	imgGame;
	public ImageView	imgTimeLimited;
	public ImageView	imgTrial;
	public ImageView	imgState;
	public ProgressBar  pgGame;
	public TextView		txtProgress;
	
	public String		sGameID;
	public String		sURL;
	public String		sTCLAppid;
}
