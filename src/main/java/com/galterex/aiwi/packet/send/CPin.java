/*
 * Outgoing PIN packet whose body is number written as two bytes through WriteIntTo2Byte.
 * DataLength is the Short size to match.
 */
package com.galterex.aiwi.packet.send;

import com.galterex.aiwi.common.aiwi;
import com.galterex.aiwi.packet.CPacket;
import com.galterex.aiwi.packet.packetImplement;

import java.io.DataOutputStream;
import java.io.IOException;

public class CPin extends CPacket implements packetImplement
{
	private int number;
	
	public CPin(int n)
	{
		initial();
		number = n;
	}
	public CPin()
	{
		initial();
	}
	private void initial()
	{
		this.Type = (short)aiwi.PacketType.MESSAGE_TYPE_PIN.getIndex();				
		this.DataLength=aiwi.VariableSize.Short.getSize();

	}
	/**
	 * setPin and getPin are the only access to number after construction, since the field is
	 * private.
	 */
	public void setPin(int n){
		number = n;
	}
	public int getPin(){
		return number;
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
		data.write(WriteIntTo2Byte (number));
	}
}
