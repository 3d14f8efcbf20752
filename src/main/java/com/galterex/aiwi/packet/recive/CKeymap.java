/*
 * Decodes a key-map packet into the KEYMAP held in key. The fields are a timestamp, a view id, one
 * state per button up to MAX_KEYMAP_BUTTONS, then the index of the triggering button and its
 * state.
 */
package com.galterex.aiwi.packet.recive;

import com.galterex.aiwi.common.aiwi;
import com.galterex.aiwi.packet.CPacket;
import com.galterex.aiwi.packet.packetImplement;

public class CKeymap extends CPacket implements packetImplement
{
	/**
	 * This one KEYMAP object is overwritten on every read, so any caller holding it sees the later
	 * values.
	 */
	public aiwi.KEYMAP key= new aiwi().new KEYMAP();
	
	@Override
    public boolean ReadPacket(byte[] buffer,int offset) {
    	ReadHeader(buffer,offset);
    	return ReadData(buffer,offset+aiwi.HEADER_LEN);
    }
    
    public boolean ReadData(byte[] buffer,int _offset)
    {
         boolean ret = true;
         _BufferOffset offset=new _BufferOffset(_offset);
        key.timestamp = getParcketDouble(buffer,offset, aiwi.VariableSize.Double.getSize());
        // The view id is a two-byte field widened to int. The loop that follows reads exactly
        // MAX_KEYMAP_BUTTONS one-byte states, so the sender must use the same count.
        key.viewID = getParcketInt(buffer,offset, aiwi.VariableSize.Short.getSize());
        for(int i = 0; i<aiwi.MAX_KEYMAP_BUTTONS; i++)
            key.buttonState[i] = getParcketshort(buffer,offset, aiwi.VariableSize.Byte.getSize());
        key.triggerButtonIndex = getParcketshort(buffer,offset, aiwi.VariableSize.Byte.getSize());
        key.triggerState = getParcketshort(buffer,offset, aiwi.VariableSize.Byte.getSize());
        return ret;
    }
}
