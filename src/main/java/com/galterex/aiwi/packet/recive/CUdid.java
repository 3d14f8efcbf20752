/*
 * Decodes a device-identity packet: a run of 64 CChar units into udid, then two four-byte ints,
 * version and oemCode.
 */
package com.galterex.aiwi.packet.recive;

import com.galterex.aiwi.common.aiwi;
import com.galterex.aiwi.packet.CPacket;
import com.galterex.aiwi.packet.packetImplement;

public class CUdid extends CPacket implements packetImplement
{
    public char[] udid=new char[32];
    public int version;
    public int oemCode;
    @Override
    public boolean ReadPacket(byte[] buffer,int offset) {
    	ReadHeader(buffer,offset);
    	return ReadData(buffer,offset+aiwi.HEADER_LEN);
    }
    public boolean ReadData(byte[] buffer,int _offset)
    {
         boolean ret = true;
         _BufferOffset offset=new _BufferOffset(_offset);
        // The returned array replaces the 32-element default. version and oemCode are read right
        // after the 64-unit run, so the length of that run fixes where they are found.
        udid= this.getParcketChar(buffer,offset, aiwi.VariableSize.CChar.getSize()*64);
        version=this.getParcketInt(buffer,offset, aiwi.VariableSize.Int.getSize());
        oemCode=this.getParcketInt(buffer,offset, aiwi.VariableSize.Int.getSize());
        return ret;
    }
}
