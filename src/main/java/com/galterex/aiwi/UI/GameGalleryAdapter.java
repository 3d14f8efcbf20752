/*
 * Supplies game tiles from a list of GameItem records to an adapter view. When the list is longer
 * than aiwi.CYCLE_MORE_THAN_NUM, the count is reported as Integer.MAX_VALUE. Each incoming
 * position is then passed through aiwi.GetGalleryTruePos with the list size before the list is
 * indexed. getView keeps one inflated tile per GameID in a map and reuses it. Each call reloads
 * the tile picture from app files, grayed when the state is NEED_INSTALL, and sets the state,
 * trial and time-limited badges. AssignDataItems swaps the list but leaves the view map as it is.
 */
package com.galterex.aiwi.UI;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galterex.aiwi.R;
import com.galterex.aiwi.UI.data.GameGalleryItem;
import com.galterex.aiwi.UI.data.GameItem;
import com.galterex.aiwi.common.aiwi;
import com.galterex.aiwi.info.GlobalInfo;

import java.io.File;
import java.io.FileInputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GameGalleryAdapter extends BaseAdapter {
	GlobalInfo m_clsGlobalInfo=null;
	
    Context mContext;
    /**
     * Backing list read by getCount, getItem and getView without a null check, so it must be set
     * before the adapter is queried.
     */
    private List<GameItem> items = null;
    
    /**
     * One tile per GameID; an entry is added only when absent and never removed, so a GameID keeps
     * its first view for the adapter's life.
     */
    private Map<String, View> m_mapShowView = new HashMap<String, View>();
    /**
     * onTouch changes this view's background, so it must be assigned before touch events arrive.
     */
    ImageView m_imgGame;
    private LayoutInflater m_Inflater;

    public GameGalleryAdapter(Context context, List<GameItem> it) {
    	m_Inflater = LayoutInflater.from(context);
    	items = it;
    	mContext = context;
    	
    	m_clsGlobalInfo=GlobalInfo.getInstance();    	
    }
    
    /**
     * Only replaces the reference; notifyDataSetChanged is not called here, so the view keeps
     * showing old tiles until it is notified.
     */
    public void AssignDataItems(List<GameItem> lstItems)
    {
    	items = lstItems;
    }
    
    @Override
    public int getCount() {
    	// A list at or below the threshold reports its real size, and an empty list reports 0. A
    	// larger list reports Integer.MAX_VALUE, and every position is mapped back into the list
    	// by GetGalleryTruePos.
    	int iSize = items.size();
    	if(iSize > aiwi.CYCLE_MORE_THAN_NUM)
    	{
    		iSize = Integer.MAX_VALUE;
    	}
        return iSize;
    }

    @Override
    public Object getItem(int position) {
        // Uses the same position mapping as getView, so the item returned matches the tile shown.
        return items.get(aiwi.GetGalleryTruePos(position, items.size()));
    }

    @Override
    public long getItemId(int position) {
        // Returns the raw position without mapping, so two positions showing the same game get
        // different ids.
        return position;
    }
    
    /**
     * Paints only the blurred outline of the source's alpha channel, using an OUTER blur of radius
     * 10, onto a canvas 20 px larger in each dimension. For example, a 100x60 drawable gives a
     * 120x80 result. Returns null when the drawable has no bitmap.
     */
    protected BitmapDrawable getGlowDrawable(BitmapDrawable bmpDra){
    	BitmapDrawable bmpRes=null;   	
    	BlurMaskFilter blurMaskFilter = new BlurMaskFilter(10, BlurMaskFilter.Blur.OUTER);  		
    	Bitmap bmp=bmpDra.getBitmap();
    	if(bmp!=null)
    	{
    		Paint paint = new Paint();  			
    		paint.setMaskFilter(blurMaskFilter);  			
    		Bitmap bmp1 = Bitmap.createBitmap(bmpDra.getIntrinsicWidth()+20, bmpDra.getIntrinsicHeight()+20,Bitmap.Config.ARGB_8888 );  			
    		Canvas canvas = new Canvas(bmp1);  	  
    		canvas.drawBitmap(bmp.extractAlpha(), 0, 0, paint);  
    		bmpRes=new BitmapDrawable(bmp1);				
    	}  	
    	return bmpRes;  	
    }
    
    /**
     * ACTION_DOWN sets the border background and ACTION_UP clears it. Any other action leaves the
     * background unchanged. Returning true consumes every event.
     */
    public boolean onTouch(View view, MotionEvent me) {
        if (me.getAction() == MotionEvent.ACTION_DOWN) {
        	m_imgGame.setBackgroundResource(R.drawable.border);
           
        } else if (me.getAction() == MotionEvent.ACTION_UP) {
        	m_imgGame.setBackgroundDrawable(null);
        }
        return true;
    }

    /**
     * Make a view to hold each row.
     * @see android.widget.ListAdapter#getView(int, android.view.View, android.view.ViewGroup)
     */
    @Override
	public View getView(int position, View conView, ViewGroup par) {
		int i = aiwi.GetGalleryTruePos(position, items.size());
		GameItem itemGame = items.get(i);

		GameGalleryItem holder;
		ImageView imgGamePic = null;
		// There are three paths. A recycled conView is used with its own holder. With no conView,
		// the cached tile for this GameID is reused if there is one. Otherwise a new tile is
		// inflated and cached. In the first two paths the holder keeps the sURL and sGameID set
		// when it was inflated.
		if (conView == null) {
			View vOld = GetViewFromMap(itemGame.GameID);
			if (vOld == null) {
				conView = m_Inflater.inflate(R.layout.game_album, null);
				holder = new GameGalleryItem();
				holder.imgGame = (ImageView) conView.findViewById(R.id.imgGame);
				holder.imgState = (ImageView) conView.findViewById(R.id.imgState);
				holder.imgTrial = (ImageView) conView.findViewById(R.id.imgTrial);
				holder.imgTimeLimited = (ImageView) conView.findViewById(R.id.imgTimeLimited);
				holder.pgGame = (ProgressBar) conView.findViewById(R.id.pgGame);
				holder.txtProgress = (TextView) conView.findViewById(R.id.txtProgress);
				// For GameID g1 this gives BASE_URL_GAME_APK + OEM_CODE + "/g1.zip".
				holder.sURL = aiwi.BASE_URL_GAME_APK + aiwi.OEM_CODE + "/"
						+ itemGame.GameID + ".zip";
				holder.sGameID = itemGame.GameID;
				conView.setTag(holder);
				AddView2Map(itemGame.GameID, conView);
				imgGamePic = holder.imgGame;
			} else {
				holder = (GameGalleryItem) vOld.getTag();
				conView = vOld;
				imgGamePic = holder.imgGame;
			}
		} else {
			holder = (GameGalleryItem) conView.getTag();
			imgGamePic = holder.imgGame;
		}
		// The picture lives at PATH_APP_FILES/FOLDER_NAME_GAME_ZONE_PIC/<GameID>.png.
		String sImagePath = aiwi.PATH_APP_FILES + "/"
				+ aiwi.FOLDER_NAME_GAME_ZONE_PIC + "/" + itemGame.GameID
				+ ".png";
		// Any exception in this block is logged by the catch below, and the badge updates that
		// follow are skipped.
		try {
			File file = new File(sImagePath);
			if (file.exists() == false) {
				// No downloaded picture yet, show the default one.
				imgGamePic.setImageResource(R.drawable.game_default);
			} else {

				// Read bitmap from file.
				FileInputStream fis = new FileInputStream(sImagePath);
				Bitmap bm = BitmapFactory.decodeStream(fis);
				fis.close();

				// Games still needing install are drawn through a zero-saturation color matrix
				// onto a new ARGB_8888 bitmap of the same size, giving a grayscale copy.
				if (itemGame.State == aiwi.GameState.NEED_INSTALL.ordinal()) {
					int width = bm.getWidth();
					int height = bm.getHeight();
					Bitmap grayImg = Bitmap.createBitmap(width, height,
							Bitmap.Config.ARGB_8888);
					Canvas canvas = new Canvas(grayImg);
					Paint paint = new Paint();
					ColorMatrix colorMatrix = new ColorMatrix();
					// set saturation to 0, so that the image will be gray.
					colorMatrix.setSaturation(0);
					ColorMatrixColorFilter colorMatrixFilter = new ColorMatrixColorFilter(
							colorMatrix);
					paint.setColorFilter(colorMatrixFilter);
					canvas.drawBitmap(bm, 0, 0, paint);
					imgGamePic.setImageBitmap(grayImg);
				} else {
					// If state is not NEED_INSTALL, draw normal bitmap
					imgGamePic.setImageBitmap(bm);
				}
			}

			aiwi.UpdateGamePicState(holder.imgState, itemGame.State);
			// Time-limited is hidden first and shown only for non-trial items with IsStdLimit, so
			// the trial and time-limited badges are never both visible.
			holder.imgTimeLimited.setVisibility(View.GONE);
			if (itemGame.IsTrailVersion) {
				holder.imgTrial.setVisibility(View.VISIBLE);
			} else {
				holder.imgTrial.setVisibility(View.GONE);
				if (itemGame.IsStdLimit) {
					holder.imgTimeLimited.setVisibility(View.VISIBLE);
				}
			}
		} catch (Exception e) {
			Log.e("AIWI", "GameGalleryAdapter::getView, " + e.toString());
		}
		return conView;
	}
    /**
     * Keeps the first view stored for a GameID; later calls for the same id are ignored.
     */
    private void AddView2Map(String sGameID, View viewGame)
    {
    	if(m_mapShowView.containsKey(sGameID) == false)
    	{
    		m_mapShowView.put(sGameID, viewGame);
    	}
    }
    /**
     * Returns null when no tile has been cached for the id.
     */
    private View GetViewFromMap(String sGameID)
    {
    	View viewGame = null;
    	if(m_mapShowView.containsKey(sGameID) == false)
    	{
    		viewGame = null;
    	}
    	else
    	{
    		viewGame = m_mapShowView.get(sGameID);
    	}
    	return viewGame;
    }
}
