/*
 * Outgoing vibration packet whose body is one byte. initial sets the type and a one-byte
 * DataLength, and WriteData writes number through WriteIntTo1Byte.
 */
package com.galterex.aiwi.packet.send;

import com.galterex.aiwi.common.aiwi;
import com.galterex.aiwi.packet.CPacket;
import com.galterex.aiwi.packet.packetImplement;

import java.io.DataOutputStream;
import java.io.IOException;

public class CVibration extends CPacket implements packetImplement
{
	public int number;
	
	public CVibration(int n)
	{
		initial();
		// The no-argument constructor leaves number at 0. The read methods return true without
		// reading anything.
		number = n;
	}
	public CVibration()
	{
		initial();
	}
	private void initial()
	{
		this.Type = (short)aiwi.PacketType.MESSAGE_TYPE_VIBRATION.getIndex();				
		this.DataLength=aiwi.VariableSize.Byte.getSize();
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
		data.write(WriteIntTo1Byte (number));
	}
}
