/*
 * Builds device_album rows for a list of discovered player devices: the name, a vendor-specific
 * icon in connected or plain form, and a 1P or 2P badge for connected players. getView finds each
 * device's player through the GlobalInfo singleton and aiwi helpers, logs whether one was found,
 * and reapplies the row background on every call. The list is held by reference, not copied, so
 * changes made by the caller show up in getCount and getView.
 */
package com.galterex.aiwi.UI;

import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galterex.aiwi.BroadCast.DevEnumLib;
import com.galterex.aiwi.R;
import com.galterex.aiwi.common.aiwi;
import com.galterex.aiwi.info.GlobalInfo;

import java.util.List;

public class ConnectionGalleryAdapter extends BaseAdapter {
	private LayoutInflater m_Inflater;
	public List<DevEnumLib.PlayerDeviceInfo> m_PlayerDeviceInfos;
	Context m_Context;
	Handler m_handler;
	
	public ConnectionGalleryAdapter(Context context,
			List<DevEnumLib.PlayerDeviceInfo> _devGalleryItems,
			Handler _handler) {
		m_Inflater = LayoutInflater.from(context);
		m_PlayerDeviceInfos = _devGalleryItems;
		m_Context = context;
		m_handler = _handler;
	}

	@Override
	public int getCount() {
		return m_PlayerDeviceInfos.size();
	}

	@Override
	public Object getItem(int position) {
		return m_PlayerDeviceInfos.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids shift whenever items are inserted or removed.
		return position;
	}


	public class ViewHolder {
		TextView  txtDevName;
		ImageView imgDevGraphics;
		ImageView imgDevPlayer;
	}

	@Override
	public View getView(final int _position, View _convertView,
			ViewGroup _perent) {
		ViewHolder holder = null;

		// Only fresh rows are inflated and have their child views looked up; recycled rows reuse
		// the ViewHolder stored in their tag.
		if (_convertView == null) {

			_convertView = m_Inflater.inflate(R.layout.device_album, null);

			holder = new ViewHolder();

			holder.txtDevName = (TextView) _convertView.findViewById(R.id.myText);
			holder.imgDevGraphics = (ImageView) _convertView.findViewById(R.id.myDevice);
			holder.imgDevPlayer = (ImageView) _convertView.findViewById(R.id.MyDevPlayer);

			_convertView.setTag(holder);
		} else {
			holder = (ViewHolder) _convertView.getTag();
		}

		final DevEnumLib.PlayerDeviceInfo itemDevice = m_PlayerDeviceInfos
				.get(_position);
		GlobalInfo clsGlobalInfo = GlobalInfo.getInstance();
		// A null result leaves bConnected false, so the row shows the plain icon and no badge.
		ViewConnection.PlayerInfo clsPlayerInfo = aiwi.GetPlayerByDevice(clsGlobalInfo,itemDevice); 
		boolean bConnected = false;
		int iPlayerIndex = aiwi.PLAYER_1P_INDEX;

		
		if(clsPlayerInfo!=null){
			Log.d("AIWI","ConnectionGalleryAdapter's clsPlayerInfo is not nulll.");
			bConnected = aiwi.IsPlayerConnected(clsPlayerInfo);
			iPlayerIndex = clsPlayerInfo.PlayerIndex; 
		}
		else{			
			Log.d("AIWI","ConnectionGalleryAdapter found null clsPlayerInfo.");
		}
		
		// Shifted by one to match the switch below: a PlayerIndex of 0 becomes 1 (1P badge), 1
		// becomes 2 (2P badge), and any other value gets no badge.
		iPlayerIndex+=1;
		String sDevName = itemDevice.DevInfo.Phoneinfo.devname;

		
		// The vendor tests run in order as substrings of the uppercased vendor, so a vendor
		// containing the first literal never reaches the HANDSET_VENDER test.
		if( (itemDevice.DevInfo.Phoneinfo.vender.toUpperCase().indexOf("APPLE")) >= 0){
			if (bConnected) {
				holder.imgDevGraphics.setImageResource(R.drawable.device_iphone_connected);
			}else{
				holder.imgDevGraphics.setImageResource(R.drawable.device_iphone);
			}
			
		}else if(itemDevice.DevInfo.Phoneinfo.vender.toUpperCase().indexOf(aiwi.HANDSET_VENDER) >= 0){
			// Among HANDSET_VENDER matches, an OEM_CODE equal to "028" selects the controller
			// icons, and any other code selects the handset icons.
			if( aiwi.OEM_CODE.equals("028")){
				if (bConnected) {
					holder.imgDevGraphics.setImageResource(R.drawable.device_tcl_controller_connected);
				}else{
					holder.imgDevGraphics.setImageResource(R.drawable.device_tcl_controller);
				}
			}else{
				if (bConnected) {
					holder.imgDevGraphics.setImageResource(R.drawable.device_lenovo_handset_connected);
				}else{
					holder.imgDevGraphics.setImageResource(R.drawable.device_lenovo_handset);
				}
			}		
			
		}else{
			// Fallback for every vendor that matched neither test above.
			if (bConnected) {
				holder.imgDevGraphics.setImageResource(R.drawable.device_android_connected);
			}else{	
				holder.imgDevGraphics.setImageResource(R.drawable.device_android);
			}
		}

		// The badge is set or cleared on every call, so a recycled row never keeps the previous
		// device's badge.
		if(bConnected){
			switch(iPlayerIndex){
				case 1:
					holder.imgDevPlayer.setImageResource(R.drawable.device_1p);				
					break;
				case 2:
					holder.imgDevPlayer.setImageResource(R.drawable.device_2p);					
					break;
				default:
					holder.imgDevPlayer.setImageBitmap(null);
					break;
			}
		}else{
			holder.imgDevPlayer.setImageBitmap(null);
		}
		holder.txtDevName.setText(sDevName);

		// Reapplied to fresh and recycled rows alike, using the context kept at construction, so
		// every row gets the device_selector drawable as its background.
		_convertView.setBackgroundDrawable(m_Context.getResources().getDrawable(R.drawable.device_selector));
		
		return _convertView;
	}

}
