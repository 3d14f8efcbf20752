/*
 * Decodes a keyboard packet whose payload after the header is a single byte, read as a char array
 * into ascii.
 */
package com.galterex.aiwi.packet.recive;

import com.galterex.aiwi.common.aiwi;
import com.galterex.aiwi.packet.CPacket;
import com.galterex.aiwi.packet.packetImplement;

public class CKeyBoard extends CPacket implements packetImplement
{
    public char[] ascii=new char[1];
    public String key;
    @Override
    public boolean ReadPacket(byte[] buffer,int offset) {
    	ReadHeader(buffer,offset);
    	return ReadData(buffer,offset+aiwi.HEADER_LEN);
    }
    public boolean ReadData(byte[] buffer,int _offset)
    {
        boolean ret = true;
        _BufferOffset offset=new _BufferOffset(_offset);
        // The read length is one Byte size and the result replaces the one-element default array;
        // this method does not set key.
        ascii = getParcketChar(buffer,offset, aiwi.VariableSize.Byte.getSize());
        return ret;
    }
}
