/*
 * Outgoing key-confirm packet whose body is the 8-byte encoding of timestamp. initial sets the
 * type and DataLength to the Double size, and WriteData writes it with WriteDoubleTo8Byte.
 */
package com.galterex.aiwi.packet.send;

import com.galterex.aiwi.common.aiwi;
import com.galterex.aiwi.packet.CPacket;
import com.galterex.aiwi.packet.packetImplement;

import java.io.DataOutputStream;
import java.io.IOException;

public class CKeyConfirm extends CPacket implements packetImplement
{
	public double timestamp;

	public CKeyConfirm(double n)
	{
		initial();
		// The no-argument form sends 0.0. ReadPacket and ReadData return true without reading
		// anything.
		timestamp = n;
	}
	public CKeyConfirm()
	{
		initial();
	}
	private void initial()
	{
		this.Type = (short)aiwi.PacketType.MESSAGE_TYPE_KEYCONFIRM.getIndex();				
		this.DataLength=aiwi.VariableSize.Double.getSize();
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
		data.write(WriteDoubleTo8Byte (timestamp));
	}
}
