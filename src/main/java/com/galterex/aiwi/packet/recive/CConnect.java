/*
 * Carries the connect reply, which is a one-byte flag kept as a short in isPinCorrect. It can be
 * decoded from a received buffer and written back out. The constructor presets the packet type and
 * a one-byte data length, so a new instance is ready to send.
 */
package com.galterex.aiwi.packet.recive;

import com.galterex.aiwi.common.aiwi;
import com.galterex.aiwi.packet.CPacket;
import com.galterex.aiwi.packet.packetImplement;

import java.io.DataOutputStream;
import java.io.IOException;

public class CConnect extends CPacket implements packetImplement
{
     public short isPinCorrect;
	@Override
	public boolean ReadPacket(byte[] buffer,int offset) 
	{
	    ReadHeader(buffer,offset);
	    return ReadData(buffer,offset+aiwi.HEADER_LEN);
	}
	
    public CConnect() {
        super();
        initial();
    }
    private void initial()
    {
    	Type = (short)aiwi.PacketType.MESSAGE_TYPE_CONNECT.getIndex();
        DataLength = aiwi.VariableSize.Byte.getSize();
    }
    public boolean ReadData(byte[] buffer,int _offset)
    {
        boolean ret = true;
        _BufferOffset offset=new _BufferOffset(_offset);
        // The flag comes from a one-byte field and is stored widened to a short.
        isPinCorrect= getParcketshort(buffer,offset, aiwi.VariableSize.Byte.getSize());
        return ret;
    }

    @Override
    protected void WriteData(DataOutputStream data) throws IOException {
        // Writes one byte to match the DataLength set in initial(), so changing either one means
        // changing both.
        data.write(WriteShortTo1Byte(isPinCorrect));
    }
	
}
