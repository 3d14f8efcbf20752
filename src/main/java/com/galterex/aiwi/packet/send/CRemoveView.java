/*
 * Outgoing remove-view packet whose body is ViewID written as two bytes through WriteIntTo2Byte.
 * DataLength is the Short size to match.
 */
package com.galterex.aiwi.packet.send;

import com.galterex.aiwi.common.aiwi;
import com.galterex.aiwi.packet.CPacket;
import com.galterex.aiwi.packet.packetImplement;

import java.io.DataOutputStream;
import java.io.IOException;

public class CRemoveView extends CPacket implements packetImplement
{
	public int ViewID;
	
	public CRemoveView(int n)
	{
		initial();
		// The no-argument constructor sends view 0. The read methods return true without reading
		// anything.
		ViewID = n;
	}
	public CRemoveView()
	{
		initial();
	}
	private void initial()
	{
		this.Type = (short)aiwi.PacketType.MESSAGE_TYPE_REMOVEVIEW.getIndex();				
		this.DataLength=aiwi.VariableSize.Short.getSize();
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
	@Override
	protected void WriteData(DataOutputStream data) throws IOException
	{
		data.write(WriteIntTo2Byte (ViewID));
	}
}
