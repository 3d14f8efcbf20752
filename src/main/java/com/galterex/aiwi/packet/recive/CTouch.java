/*
 * Holds up to MAX_TOUCHES touch records, which can be decoded from a packet and encoded back into
 * bytes. ReadData fills touchState in place from a one-byte count and the per-touch fields.
 * getBytes writes the first numTouch entries through WriteJNIData. Both paths share numTouch, so
 * encoding reflects the last decode or whatever a caller set.
 */
package com.galterex.aiwi.packet.recive;

import com.galterex.aiwi.common.aiwi;
import com.galterex.aiwi.packet.CPacket;
import com.galterex.aiwi.packet.packetImplement;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class CTouch extends CPacket implements packetImplement{
    public short   numTouch = 0;
    /**
     * The constructor fills every slot with a TOUCH object, and these objects are reused by every
     * read.
     */
    public aiwi.TOUCH[] touchState = new aiwi.TOUCH[aiwi.MAX_TOUCHES];

        public CTouch() {
            super();
            for (int i=0; i< aiwi.MAX_TOUCHES; i++ )
            {
                touchState[i] = new aiwi().new TOUCH();
            }

        }

        public byte[] getBytes()
        {
            // Returns null if writing fails, and an empty array when numTouch is 0.
            ByteArrayOutputStream arr = new ByteArrayOutputStream();
            DataOutputStream  data = new DataOutputStream(arr);
            try {
                WriteJNIData(data);
            } catch (IOException e) 
            {
            	System.out.println("CTouch getByte Fail "+e.getMessage());
                return null;
            }
            return arr.toByteArray();
        }
        
        @Override
        public boolean ReadPacket(byte[] buffer,int offset) {
        	ReadHeader(buffer,offset);
        	return ReadData(buffer,offset+aiwi.HEADER_LEN);
        }

        protected void WriteJNIData(DataOutputStream data) throws IOException
        {
            // Each record is written as touchID, a zero filler, timestamp, x, y, phase, tapCount
            // and a trailing zero filler, in that order.
            for (int i=0; i< numTouch; i++)
            {
                aiwi.TOUCH t = touchState[i];
                data.write(WriteLongTo4Byte(t.touchID));
                data.write(WriteIntTo4Byte(0));
                data.write(WriteDoubleTo8Byte(t.timestamp));
                data.write(WriteIntTo2Byte(t.x));
                data.write(WriteIntTo2Byte(t.y));
                data.write(WriteShortTo1Byte(t.phase));
                data.write(WriteShortTo1Byte(t.tapCount));
                data.write(WriteIntTo2Byte(0));
            }
        }
        public boolean ReadData(byte[] buffer,int _offset)
        {
             boolean ret = true;
             _BufferOffset offset=new _BufferOffset(_offset);
            // The count comes from a single byte, so it can exceed MAX_TOUCHES; it is clamped to
            // the array length before the loop indexes touchState.
            numTouch=getParcketshort(buffer,offset, aiwi.VariableSize.Byte.getSize());
            System.out.println("CTouch::ReadData numTouch = "+numTouch);
            if(numTouch > touchState.length)
            {
                numTouch = (short)touchState.length;
            }
            for(int i = 0; i<numTouch; i++)
            {
                touchState[i].touchID   = getParcketLong(buffer,offset, aiwi.VariableSize.Int.getSize());
                touchState[i].timestamp = getParcketDouble(buffer,offset, aiwi.VariableSize.Double.getSize());
                touchState[i].x         = getParcketshort(buffer,offset, aiwi.VariableSize.Short.getSize());
                touchState[i].y         = getParcketshort(buffer,offset, aiwi.VariableSize.Short.getSize());
                touchState[i].phase     = getParcketshort(buffer,offset, aiwi.VariableSize.Byte.getSize());
                touchState[i].tapCount  = getParcketshort(buffer,offset, aiwi.VariableSize.Byte.getSize());
                
                // stop when the buffer cannot hold another 18-byte touch record
                if(offset.index+aiwi.VariableSize.TOUCH.getSize() >buffer.length)
                {
                	// The check runs after record i has been read, so i+1 records are kept; for
                	// example, stopping at i=2 leaves numTouch at 3.
                	numTouch = (short)(i + 1);
                	break;
                }
            }
            return ret;
        }

        public  aiwi.TOUCH ReadLastTouch()
        {
            // Returns slot 0 whatever numTouch is; after a read with a count of 0, that slot keeps
            // whatever it last held.
            return touchState[0];
        }

    	
    }
