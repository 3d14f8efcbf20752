/*
 * Decodes a screen-resolution packet into x and then y, each read from a four-byte field and
 * stored in a long.
 */
package com.galterex.aiwi.packet.recive;

import com.galterex.aiwi.common.aiwi;
import com.galterex.aiwi.packet.CPacket;
import com.galterex.aiwi.packet.packetImplement;

public class CScreenResolution extends CPacket implements packetImplement
{
    public long x;
    public long y;
	@Override
    public boolean ReadPacket(byte[] buffer,int offset) {
    	ReadHeader(buffer,offset);
    	return ReadData(buffer,offset+aiwi.HEADER_LEN);
    }
    public boolean ReadData(byte[] buffer,int _offset)
    {
         boolean ret = true;
         _BufferOffset offset=new _BufferOffset(_offset);
        // Both reads share one offset, so y comes from the bytes right after x, and swapping the
        // two lines swaps the values.
        x = getParcketLong(buffer,offset, aiwi.VariableSize.Int.getSize());
        y = getParcketLong(buffer,offset, aiwi.VariableSize.Int.getSize());
        return ret;
    }
}
