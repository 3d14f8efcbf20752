/*
 * Builds an outgoing return-view packet: a fixed button table followed by the view image and
 * button images, read from files under the config path. WritePacket writes the header, then
 * WriteData, then WritePic. WriteData calls fillFromConfig, which finds the view whose ID equals
 * viewID and loads its images into picbuff. WritePacket finally patches the header's length field.
 * If the view or its image is not found, picbuff stays null and WritePacket returns null.
 */
package com.galterex.aiwi.packet.send;

import android.content.Context;

import com.galterex.aiwi.common.aiwi;
import com.galterex.aiwi.handler.ModuleConfig;
import com.galterex.aiwi.packet.CPacket;
import com.galterex.aiwi.packet.packetImplement;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class CReturnView extends CPacket implements packetImplement
{
	int viewID ;
	long viewDateNumber;
	long viewLength;
	long	buttonID [] = new long[aiwi.MAX_KEYMAP_BUTTONS];
	long	buttonDateNumber[] = new long[aiwi.MAX_KEYMAP_BUTTONS];
	short	buttonType[] = new short [aiwi.MAX_KEYMAP_BUTTONS] ;
	long	buttonOffLength[] = new long[aiwi.MAX_KEYMAP_BUTTONS] ; 
	long	buttonOnLength[] = new long[aiwi.MAX_KEYMAP_BUTTONS] ; 
	/**
	 * Holds the view image first, then each loaded button image in button order, off image before
	 * on image.
	 */
	byte [] picbuff = null;
	int buttonSize = 0;
	byte[] viewBuf = new byte[1];
	private ModuleConfig m_config = null;
	public CReturnView(int view ,long datenumber ,ModuleConfig config,Context context)
	{
		viewID = view;
		viewDateNumber = datenumber;
		SetConfig(config);
		initial();
	}
	public void SetConfig(ModuleConfig config)
	{
		m_config = config;
	}
	private void initial()
	{
		this.Type = (short)aiwi.PacketType.MESSAGE_TYPE_RETURNVIEW.getIndex();				
		// Placeholder only; WritePacket replaces DataLength once the image size is known.
		this.DataLength=aiwi.VariableSize.Double.getSize();
	}
	@Override
	public boolean ReadPacket(byte[] bBuff, int _offset)
	{
		return true;
	}
	private void fillFromConfig()
	{	
		int i = 0;
		aiwi.ViewData view = null;					
		for ( i=0;i<m_config.lViewData.size();i++)
		{
			// The first view whose parsed ViewID equals viewID is used. Every ViewID must parse as
			// an int.
			int viewindex = Integer.parseInt(m_config.lViewData.get(i).ViewID);	
			if (  viewindex == viewID )
			{
				view = m_config.lViewData.get(i);
				break;
			}
		}
		if ( view == null )
		{
			System.out.println("ReturnView can't find View Index");
		}
		else
		{
			viewBuf = readfile(view.Name);
			if ( viewBuf == null )
			{
				System.out.println("ReturnView can't Find the View Pic:"+view.Name);
			}
			else 
			{
				viewLength = viewBuf.length;
				picbuff = resizeArray(picbuff, viewBuf.length);
				System.arraycopy(viewBuf, 0, picbuff, 0, viewBuf.length);
				buttonSize = view.lButtonData.size();
				// Button type 0 or 1 loads only the Name1 image. Type 2 also loads Name2, but only
				// after Name1 loaded. Any other type adds no image. A skipped image leaves its
				// length entry as it was, 0 on first use.
				for ( i=0;i<buttonSize;i++)
				{
					aiwi.ButtonData lbutton = view.lButtonData.get(i);		
					
					buttonID[i]				= Long.parseLong(lbutton.ButtonID);
					// Each button date comes from the constructor's datenumber, not from the
					// config.
					buttonDateNumber[i]		= viewDateNumber;
					buttonType[i]			= Short.parseShort(lbutton.Type);
					switch ( buttonType[i] )
					{						
					case 0:
					case 1:
						if ( lbutton.Name1.length() > 0 )
						{
							viewBuf = readfile(lbutton.Name1);
							if ( viewBuf != null )
							{
								buttonOffLength[i] = viewBuf.length;
								picbuff = AppendDataToByteArray(picbuff,viewBuf);
							}
						}						
						break;
					case 2:
						if ( lbutton.Name1.length() > 0 )
						{
							viewBuf = readfile(lbutton.Name1);
							if ( viewBuf != null )
							{
								buttonOffLength[i] = viewBuf.length;
								picbuff = AppendDataToByteArray(picbuff,viewBuf);
								if ( lbutton.Name2.length() > 0 )
								{
									viewBuf = readfile(lbutton.Name2);
									if ( viewBuf != null )
									{
										buttonOnLength[i] = viewBuf.length;
										picbuff = AppendDataToByteArray(picbuff,viewBuf);
									}
								}	
							}
						}						
						break;
					}
				}
			}
		}		
	}
	/**
	 * Returns a new array holding baDest followed by baSrc; for example, 3 bytes plus 2 bytes
	 * gives a 5-byte array. The caller must store the result, because baDest itself is not
	 * changed.
	 */
	public byte [] AppendDataToByteArray(byte[] baDest,byte[] baSrc) 
	{

		if ( baSrc.length >= 0 ) 
		{
			byte [] baTemp = new byte[baDest.length];
			int total_size = baDest.length + baSrc.length;

			System.arraycopy(baDest,0,baTemp,0,baDest.length);
			baDest = new byte[total_size];
			System.arraycopy(baTemp,0,baDest,0,baTemp.length);
			System.arraycopy(baSrc,0,baDest,baTemp.length,baSrc.length);
		}
		return baDest;
	}
	
	// grows the array to the given size; never shrinks it
	public static byte[] resizeArray(byte[] arrayToResize,int size)
	{
	  // A null input is treated as a 1-byte array, so null with size 5 yields five zero bytes.
	  if(arrayToResize==null)
	   arrayToResize=new byte[1];

	  if(size>=arrayToResize.length)
	  {
	   byte demo[]=new byte[size];
	   System.arraycopy(arrayToResize, 0, demo, 0, arrayToResize.length);
	   arrayToResize=demo;
	   return arrayToResize;
	  }
	  
	  return arrayToResize;
	 }
	
	/**
	 * Reads the whole file under m_config.Path in 1024-byte chunks. Any exception, such as a
	 * missing file, prints the trace and returns null.
	 */
	public byte[] readfile(String filename)
	{
		byte[] byteResult = null;
		try {
			File file = new File(m_config.Path,filename);
			FileInputStream fput = new FileInputStream(file);
			try {
				ByteArrayOutputStream bos =new ByteArrayOutputStream();
				int bytesRead;
				byte[] b = new byte[1024];
				while((bytesRead=fput.read(b)) >= 0)
				{
					bos.write(b,0,bytesRead);
				}
				byteResult = bos.toByteArray();
				System.out.println("read bytes : "+byteResult.length);
			} finally {
				fput.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return byteResult;
	}
	public boolean ReadData(byte[] bBuff, int _offset)
	{
		return true;
	}	
	@Override
	public byte[] WritePacket()
	{		
		// 204800 is only the starting capacity; the stream grows if the images are larger.
		ByteArrayOutputStream arrayOut = new ByteArrayOutputStream(204800);
		byte [] bs;
		DataOutputStream data = new DataOutputStream(arrayOut);
		try {
			WriteHeader(data);
			WriteData(data);
			WritePic(data);
			// The fixed part WriteData writes is 10 bytes plus 17 per MAX_KEYMAP_BUTTONS slot, so
			// 214 must be kept in step with that layout.
			DataLength = picbuff.length + 214;
			byte []tmp = WriteIntTo4Byte (DataLength);
			bs =  arrayOut.toByteArray();
			// patch the data length field of the already written header
			System.arraycopy(tmp, 0, bs, 13, 4);
			System.out.println("Return ViewSize "+ bs.length);
		} catch (IOException e) {
			System.out.println("WritePacket Fail "+e.getMessage());
			bs = null;
		}
		return bs;
	}
	private void WritePic(DataOutputStream data) throws IOException
	{
		// no config, view or view image: WritePacket fails and returns null
		if ( picbuff == null )
			throw new IOException("no view picture");
		data.write(picbuff);
		System.out.println("Append Pic Buf : "+picbuff.length);		
	}
	@Override
	protected void WriteData(DataOutputStream data) throws IOException
	{
		if ( m_config != null )
		{
			fillFromConfig();
			data.write(WriteIntTo2Byte (viewID));
		    data.write(WriteLongTo4Byte(viewDateNumber));
		    data.write(WriteLongTo4Byte(viewLength));
			// The table is written column by column: all IDs, then all dates, types, off lengths
			// and on lengths, each for every slot.
			for ( int i=0;i<aiwi.MAX_KEYMAP_BUTTONS;i++)
			{
				data.write(WriteLongTo4Byte(buttonID[i]));				
			}
			for ( int i=0;i<aiwi.MAX_KEYMAP_BUTTONS;i++)
			{
				data.write(WriteLongTo4Byte(buttonDateNumber[i]));				
			}			
			for ( int i=0;i<aiwi.MAX_KEYMAP_BUTTONS;i++)
			{
				data.write(WriteShortTo1Byte(buttonType[i]));				
			}
			for ( int i=0;i<aiwi.MAX_KEYMAP_BUTTONS;i++)
			{
				data.write(WriteLongTo4Byte(buttonOffLength[i]));				
			}
			for ( int i=0;i<aiwi.MAX_KEYMAP_BUTTONS;i++)
			{
				data.write(WriteLongTo4Byte(buttonOnLength[i]));				
			}
			
		}
		else
		{
			System.out.println("ConfigureView not Setting Config");
		}
	}
}
