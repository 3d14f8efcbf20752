/*
 * Decodes a view request. The fields are a one-byte resend attempt, a two-byte view id and a
 * four-byte view date number. Then come three runs of MAX_KEYMAP_BUTTONS entries each: button ids,
 * button date numbers and button types.
 */
package com.galterex.aiwi.packet.recive;

import com.galterex.aiwi.common.aiwi;
import com.galterex.aiwi.packet.CPacket;
import com.galterex.aiwi.packet.packetImplement;

public class CRequestView extends CPacket implements packetImplement
{
     public short resendAttempt;
     public int viewID;
     public long viewDateNumber;
     /**
      * The arrays are sized once and filled in place, so their length must match the number of
      * entries the sender writes.
      */
     public long buttonID[]=new long[aiwi.MAX_KEYMAP_BUTTONS];
     public long buttonDateNumber[]=new long[aiwi.MAX_KEYMAP_BUTTONS];
     public short buttonType[]=new short[aiwi.MAX_KEYMAP_BUTTONS];
    @Override
    public boolean ReadPacket(byte[] buffer,int offset) {
    	ReadHeader(buffer,offset);
    	return ReadData(buffer,offset+aiwi.HEADER_LEN);
    }
    public boolean ReadData(byte[] buffer,int _offset)
    {
         boolean ret = true;
         _BufferOffset offset=new _BufferOffset(_offset);
        resendAttempt = getParcketshort(buffer,offset, aiwi.VariableSize.Byte.getSize());
        viewID = getParcketInt(buffer,offset, aiwi.VariableSize.Short.getSize());
        viewDateNumber = getParcketLong(buffer,offset, aiwi.VariableSize.Int.getSize());
        // The layout is grouped by field, not by button: all ids come first, then all date
        // numbers, then all types.
        for(int i = 0; i<aiwi.MAX_KEYMAP_BUTTONS; i++)
            buttonID[i] = getParcketLong(buffer,offset, aiwi.VariableSize.Int.getSize());
        for(int i = 0; i<aiwi.MAX_KEYMAP_BUTTONS; i++)
            buttonDateNumber[i] = getParcketLong(buffer,offset, aiwi.VariableSize.Int.getSize());
        for (int i=0; i<aiwi.MAX_KEYMAP_BUTTONS; i++)
             buttonType[i] =  getParcketshort(buffer,offset, aiwi.VariableSize.Byte.getSize());
        return ret;
    }
}
