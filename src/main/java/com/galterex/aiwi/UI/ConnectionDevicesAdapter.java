/*
 * Turns a list of discovered player devices into device_album rows showing the device name, a
 * phone icon and, for connected players, a 1P or 2P badge. getView finds each device's player
 * through the GlobalInfo singleton and aiwi helpers, so a row reflects connection state only when
 * it is redrawn.
 */
package com.galterex.aiwi.UI;

import android.content.Context;
import android.os.Handler;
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

public class ConnectionDevicesAdapter extends BaseAdapter {
	private LayoutInflater m_Inflater;
	public List<DevEnumLib.PlayerDeviceInfo> m_PlayerDeviceInfos;
	Context m_Context;
	Handler m_handler;


	/**
	 * Keeps the caller's list itself rather than a copy, so later edits to it change what getCount
	 * and getView report.
	 */
	public ConnectionDevicesAdapter(Context context, List<DevEnumLib.PlayerDeviceInfo> _devGalleryItems,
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

	private class ViewHolder {
		TextView text;
		ImageView btnDevice;
		ImageView DevPlayer;
	}

	@Override
	public View getView(final int _position, View _convertView, ViewGroup _perent) {
		ViewHolder holder = null;

		// Only fresh rows are inflated and have their child views looked up; recycled rows reuse
		// the ViewHolder stored in their tag. Passing a null parent means the layout's root layout
		// parameters are not applied.
		if (_convertView == null) {

			_convertView = m_Inflater.inflate(R.layout.device_album, null);

			holder = new ViewHolder();

			holder.text = (TextView) _convertView.findViewById(R.id.myText);
			holder.btnDevice = (ImageView) _convertView.findViewById(R.id.myDevice);
			holder.DevPlayer = (ImageView) _convertView.findViewById(R.id.MyDevPlayer);

			_convertView.setTag(holder);
		} else {
			holder = (ViewHolder) _convertView.getTag();
		}

		final DevEnumLib.PlayerDeviceInfo itemDevice = m_PlayerDeviceInfos.get(_position);
		GlobalInfo clsGlobalInfo = GlobalInfo.getInstance();
		// A null result means no player owns this device; the defaults then show it as unconnected
		// with no badge.
		ViewConnection.PlayerInfo clsPlayerInfo = aiwi.GetPlayerByDevice(clsGlobalInfo, itemDevice);
		boolean bConnected = false;
		int iPlayerIndex = aiwi.PLAYER_1P_INDEX;


		if (clsPlayerInfo != null) {
			bConnected = aiwi.IsPlayerConnected(clsPlayerInfo);
			iPlayerIndex = clsPlayerInfo.PlayerIndex;
		}
		// Shifted by one to match the switch below: a PlayerIndex of 0 becomes 1 (1P badge), 1
		// becomes 2 (2P badge), and any other value gets no badge.
		iPlayerIndex += 1;
		String sDevName = itemDevice.DevInfo.Phoneinfo.devname;

		// Case-insensitive substring test, since the vendor is uppercased and the literal is
		// uppercase; any vendor text containing it gets the first icon pair, all others the
		// generic pair.
		if ((itemDevice.DevInfo.Phoneinfo.vender.toUpperCase().indexOf("APPLE")) >= 0) {
			if (bConnected) {
				holder.btnDevice.setImageResource(R.drawable.device_iphone_connected);
			} else {
					holder.btnDevice.setImageResource(R.drawable.device_iphone);
			}

		} 
		else 
		{
			if (bConnected) {
				holder.btnDevice.setImageResource(R.drawable.device_android_connected);
			} else {
					holder.btnDevice.setImageResource(R.drawable.device_android);
			}
		}

		// Each branch sets or clears the badge, so a recycled row never keeps the previous
		// device's badge.
		if (bConnected) {
			switch (iPlayerIndex) {
			case 1:
				holder.DevPlayer.setImageResource(R.drawable.device_1p);
				break;
			case 2:
				holder.DevPlayer.setImageResource(R.drawable.device_2p);
				break;
			default:
				holder.DevPlayer.setImageBitmap(null);
				break;
			}
		} else {
			holder.DevPlayer.setImageBitmap(null);
		}
		holder.text.setText(sDevName);

		return _convertView;
	}
}
