/*
 * Callback given the gallery item and response string once a download finishes.
 */
package com.galterex.aiwi.Interface;

import com.galterex.aiwi.UI.data.GameGalleryItem;

public interface IDownloadGameEvent
{
	public void onFinish(GameGalleryItem clsGameItem, String sRespose);
}
