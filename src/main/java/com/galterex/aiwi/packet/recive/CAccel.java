/*
 * Decodes an acceleration packet: after the common header, the payload holds three doubles, which
 * are read into x, y and z in that order.
 */
package com.galterex.aiwi.packet.recive;

import com.galterex.aiwi.common.aiwi;
import com.galterex.aiwi.packet.CPacket;
import com.galterex.aiwi.packet.packetImplement;

public class CAccel extends CPacket implements packetImplement
{
     /**
      * One offset holder is created per instance and reset by every ReadData call, so a single
      * instance should not decode two buffers at the same time.
      */
     _BufferOffset m_clsBufferOffset = null;
     public double z=0.0;
     public double y=0.0;
     public double x=0.0;
    @Override
    public boolean ReadPacket(byte[] buffer,int offset) {
    	ReadHeader(buffer,offset);
    	// The payload starts HEADER_LEN bytes past offset, so the header is read first from the
    	// same buffer.
    	return ReadData(buffer,offset+aiwi.HEADER_LEN);
    }
	public CAccel()
    {
        super();
        m_clsBufferOffset = new _BufferOffset();
    }
	public boolean ReadData(byte[] buffer,int _offset)
    {
         boolean ret = true;
         m_clsBufferOffset.SetOffset(_offset);
        // The read order x, y, z is the wire order, because the same offset holder is passed to
        // each read.
        x = getParcketDouble(buffer,m_clsBufferOffset, aiwi.VariableSize.Double.getSize());
        y = getParcketDouble(buffer,m_clsBufferOffset, aiwi.VariableSize.Double.getSize());
        z = getParcketDouble(buffer,m_clsBufferOffset, aiwi.VariableSize.Double.getSize());
        return ret;
    }
    
}
