/*
 * Decodes an extended-info packet whose payload after the header is a fixed-length run of
 * characters stored in info.
 */
package com.galterex.aiwi.packet.recive;

import com.galterex.aiwi.common.aiwi;
import com.galterex.aiwi.packet.CPacket;
import com.galterex.aiwi.packet.packetImplement;

public class CExtinfo extends CPacket implements packetImplement
{
    public char[] info=new char[50];
    @Override
    public boolean ReadPacket(byte[] buffer,int offset) {
    	ReadHeader(buffer,offset);
    	return ReadData(buffer,offset+aiwi.HEADER_LEN);
    }
    public boolean ReadData(byte[] buffer,int _offset)
    {
        boolean ret = true;
        _BufferOffset offset =new _BufferOffset(_offset);
        // The read length is 100 times the CChar size, and the returned array replaces the
        // 50-element array set at declaration.
        info = getParcketChar(buffer,offset, aiwi.VariableSize.CChar.getSize()*100);
        return ret;
    }
}
