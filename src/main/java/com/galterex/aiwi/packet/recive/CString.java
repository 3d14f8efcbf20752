/*
 * Decodes a length-prefixed string: a two-byte count, followed by that many JChar-sized units.
 */
package com.galterex.aiwi.packet.recive;

import com.galterex.aiwi.common.aiwi;
import com.galterex.aiwi.packet.CPacket;
import com.galterex.aiwi.packet.packetImplement;

public class CString extends CPacket implements packetImplement
{
	public int unicode_length;
    char[] unicode=new char[71];
    
    @Override
    public boolean ReadPacket(byte[] buffer,int offset) {
    	ReadHeader(buffer,offset);
    	return ReadData(buffer,offset+aiwi.HEADER_LEN);
    }
    public boolean ReadData(byte[] buffer,int _offset)
    {
         boolean ret = true;
         _BufferOffset offset=new _BufferOffset(_offset);
        unicode_length= getParcketInt(buffer,offset, aiwi.VariableSize.Short.getSize());
        // The read length is the count times the JChar size, so a count of 5 reads five units and
        // a count of 0 reads none; the result replaces the 71-element default.
        unicode =getParcketChar(buffer,offset, aiwi.VariableSize.JChar.getSize()*unicode_length);
        return ret;
    }
}
