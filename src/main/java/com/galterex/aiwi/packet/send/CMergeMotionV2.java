/*
 * Outgoing packet of the second merge-motion type whose body is two bytes, mergeCount then
 * motionType. DataLength is twice the Byte size to match. The no-argument constructor sends a
 * count of 1 and a motion type of 0.
 */
package com.galterex.aiwi.packet.send;

import com.galterex.aiwi.common.aiwi;
import com.galterex.aiwi.packet.CPacket;
import com.galterex.aiwi.packet.packetImplement;

import java.io.DataOutputStream;
import java.io.IOException;

public class CMergeMotionV2 extends CPacket implements packetImplement
{
	byte mergeCount;
	byte motionType;

	public CMergeMotionV2(byte bMergeCount, byte bMotionType)
	{
		initial();
		mergeCount = bMergeCount;
		motionType = bMotionType;
	}

	public CMergeMotionV2()
	{
		initial();
	}

	private void initial()
	{
		mergeCount = 1;
		motionType = 0;
		this.Type = (short) aiwi.PacketType.MESSAGE_TYPE_MERGE_MOTION_V2.getIndex();
		this.DataLength = aiwi.VariableSize.Byte.getSize() * 2;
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
		// DataOutputStream.write(int) emits the low 8 bits, so a negative byte goes out as the
		// same bit pattern.
		data.write(mergeCount);
		data.write(motionType);
	}
}
