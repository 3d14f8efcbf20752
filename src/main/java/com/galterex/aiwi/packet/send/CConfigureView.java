/*
 * Builds the outgoing configure-view packet from a ModuleConfig. Callers hand in the config with
 * SetConfig and pick a view with SetGameViewIndex. WriteData then fills the fields from that view
 * through fillFromConfig and writes them in a fixed layout. The body always carries
 * MAX_KEYMAP_BUTTONS button slots, so DataLength is set once in initial. ReadPacket and ReadData
 * return true without parsing anything.
 */
package com.galterex.aiwi.packet.send;

import android.util.Log;

import com.galterex.aiwi.common.aiwi;
import com.galterex.aiwi.handler.ModuleConfig;
import com.galterex.aiwi.packet.CPacket;
import com.galterex.aiwi.packet.packetImplement;

import java.io.DataOutputStream;
import java.io.IOException;

public class CConfigureView extends CPacket implements packetImplement
{
	public int viewID;
	public long viewDateNumber;
	public short numButton;
	public short forceUpdate;
	/**
	 * Every slot gets its own BUTTON object in initial, so WriteData can write all slots even when
	 * the view uses fewer.
	 */
	public aiwi.BUTTON	[] button = new aiwi.BUTTON[aiwi.MAX_KEYMAP_BUTTONS];
	
	/**
	 * While this is null, WriteData writes no body bytes and only prints a message.
	 */
	private ModuleConfig m_config = null;
	private int m_iGameViewIndex = 0;
	public CConfigureView()
	{
		initial();
	}
	private void initial()
	{
		viewID =0;
		viewDateNumber =0;
		numButton =0;
		forceUpdate =0;
		
		for ( int i=0;i<aiwi.MAX_KEYMAP_BUTTONS;i++ )
		{
			button[i] = (new aiwi()).new BUTTON();
		}	
		this.Type = (short)aiwi.PacketType.MESSAGE_TYPE_CONFIGUREVIEW.getIndex();		
		// The 8 fixed bytes are the ones WriteData writes before the slots: 2 for viewID, 4 for
		// viewDateNumber, 1 for numButton and 1 for forceUpdate.
		this.DataLength=aiwi.VariableSize.BUTTON.getSize()*aiwi.MAX_KEYMAP_BUTTONS+8;	

	}
	public void SetConfig(ModuleConfig config)
	{
		m_config = config;
	}
	public void SetGameViewIndex(int iGameViewIndex)
	{
		m_iGameViewIndex = iGameViewIndex;
	}
	@Override
	public boolean ReadPacket(byte[] bBuff, int _offset)
	{
		return true;
	}
	public boolean ReadData(byte[] bBuff, int _offset)
	{
		return true;
	}	
	private void fillFromConfig()
	{	
		Log.i("AIWI","CConfigureView::fillFromConfig:m_iGameViewIndex = "+m_iGameViewIndex);
		aiwi.ViewData view = null;	
		// An index at or past the list size falls back to view 0, so the config must hold at least
		// one view or get(0) throws.
		if ( m_iGameViewIndex < m_config.lViewData.size())
		{
			view = m_config.lViewData.get(m_iGameViewIndex);			
		}else
		{
			Log.e("AIWI","CConfigureView::fillFromConfig:m_iGameViewIndex out of range, use viewindex = 0.");
			view = m_config.lViewData.get(0);
		}
		viewID = Integer.parseInt(view.ViewID);
		viewDateNumber = Long.parseLong(m_config.ModuleDate);
		numButton = (short)view.lButtonData.size();
		// An empty Force_update string sends 0; any other value must parse as a short.
		if(!"".equals(m_config.Force_update))
		{
			forceUpdate = Short.parseShort(m_config.Force_update);
		}
		else	
		{
			forceUpdate = 0;
		}
				
		// The view's button count must not exceed MAX_KEYMAP_BUTTONS, or indexing button throws.
		// Slots past numButton keep whatever they held before.
		for ( int buttonindex=0;buttonindex<numButton;buttonindex++)
		{
			aiwi.ButtonData lbutton = view.lButtonData.get(buttonindex);		
			aiwi.BUTTON mbutton = button[buttonindex];
			mbutton.buttonID = Long.parseLong(lbutton.ButtonID);
			mbutton.buttonType = Short.parseShort(lbutton.Type);
			// Each button carries the module date, not a date of its own.
			mbutton.buttonDateNumber = Long.parseLong(m_config.ModuleDate);
			mbutton.x = Short.parseShort(lbutton.X);
			mbutton.y = Short.parseShort(lbutton.Y);
		}
	}
	@Override
	protected void WriteData(DataOutputStream data) throws IOException
	{
		if ( m_config != null )
		{
			fillFromConfig();
			data.write(WriteIntTo2Byte (viewID));
		    data.write(WriteLongTo4Byte(viewDateNumber));
			data.write(WriteShortTo1Byte(numButton));
			data.write(WriteShortTo1Byte(forceUpdate));
			
			// All MAX_KEYMAP_BUTTONS slots are written whatever numButton is, which keeps the body
			// at the length set in initial.
			for ( int i=0;i<aiwi.MAX_KEYMAP_BUTTONS;i++ )
			{
				aiwi.BUTTON mbutton = button[i];
				data.write(WriteLongTo4Byte(mbutton.buttonID));
			    data.write(WriteLongTo4Byte(mbutton.buttonDateNumber));
				data.write(WriteShortTo1Byte(mbutton.buttonType));
				data.write(WriteIntTo2Byte (mbutton.x));
				data.write(WriteIntTo2Byte (mbutton.y));
			}
			Log.i("AIWI","CConfigureView::WriteData , viewID = "+viewID);
		}
		else
		{
			System.out.println("ConfigureView not Setting Config");
		}
	}
}
