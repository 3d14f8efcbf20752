/*
 * Decodes a switch-view reply: a two-byte view id, followed by a one-byte status stored in isOK.
 */
package com.galterex.aiwi.packet.recive;

import com.galterex.aiwi.common.aiwi;
import com.galterex.aiwi.packet.CPacket;
import com.galterex.aiwi.packet.packetImplement;

public class CSwitchView extends CPacket implements packetImplement 
{
    public int viewID;
    public short isOK;
    
    @Override
    public boolean ReadPacket(byte[] buffer,int offset) {
    	ReadHeader(buffer,offset);
    	return ReadData(buffer,offset+aiwi.HEADER_LEN);
    }
    public boolean ReadData(byte[] buffer,int _offset)
    {
         boolean ret = true;
         _BufferOffset offset=new _BufferOffset(_offset);
        // The status byte is read through the same offset, right after the view id.
        viewID = getParcketInt(buffer,offset, aiwi.VariableSize.Short.getSize());
        isOK= getParcketshort(buffer,offset, aiwi.VariableSize.Byte.getSize());
        return ret;
    }
}
