/*
 * Carries a new UDP port as a two-byte field, which can be decoded from a received buffer or
 * written for sending. Both constructors preset the packet type and a two-byte data length through
 * initial(). The int constructor also fills newPort, so that packet is ready to write.
 */
package com.galterex.aiwi.packet.recive;

import com.galterex.aiwi.common.aiwi;
import com.galterex.aiwi.packet.CPacket;
import com.galterex.aiwi.packet.packetImplement;

import java.io.DataOutputStream;
import java.io.IOException;

public class CUdpChangePort  extends CPacket implements packetImplement
{
    public int newPort;
    
    @Override
    public boolean ReadPacket(byte[] buffer,int offset) {
    	ReadHeader(buffer,offset);
    	return ReadData(buffer,offset+aiwi.HEADER_LEN);
    }

	public CUdpChangePort(int iUDPPort)
    {
        super();
        initial();
        newPort = iUDPPort;
    }
  
    public CUdpChangePort()
    {
        super();
        initial();
    }
    private void initial() {
        Type = (short)aiwi.PacketType.MESSAGE_TYPE_UDPCHANGEPORT.getIndex();
        DataLength = aiwi.VariableSize.Short.getSize();
    }
    public boolean ReadData(byte[] buffer,int _offset)
    {
        boolean ret = true;
        _BufferOffset offset=new _BufferOffset(_offset);
        // The port is read from a two-byte field and widened to int.
        newPort = getParcketInt(buffer,offset, aiwi.VariableSize.Short.getSize());
        return ret;
    }
    @Override
    protected void WriteData(DataOutputStream data) throws IOException {
        // Writes the two-byte form to match the DataLength from initial(), so changing one size
        // means changing the other.
        data.write(WriteIntTo2Byte(newPort));
    }

	
}
