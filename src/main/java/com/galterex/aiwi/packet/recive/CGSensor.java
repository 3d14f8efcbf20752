/*
 * Decodes three doubles into x, y and z from consecutive 8-byte slots starting at a given index,
 * with no header step. Each slot is copied into its own array, then reversed into the shared m_rb
 * and read through ByteBuffer. All of these arrays are reused across calls, so one instance
 * handles one buffer at a time.
 */
package com.galterex.aiwi.packet.recive;

import android.util.Log;

import com.galterex.aiwi.packet.CPacket;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.nio.ByteBuffer;

public class CGSensor extends CPacket 
{
    byte[] brX = new byte[8];
    byte[] brY = new byte[8];
    byte[] brZ = new byte[8];
    byte[] m_rb = new byte[8];
    ByteArrayInputStream m_arr = null;
    DataInputStream m_data = null;
	public CGSensor() 
    {
		super();
        m_arr = new ByteArrayInputStream(m_rb);
        m_data = new DataInputStream(m_arr);
        
	}
    
	public double z=0.0;
	public double y=0.0;
	public double x=0.0;

    public boolean ReadData(byte[] buffer,int iReadIndex)
    {
        boolean ret = true;
        // The slots start at iReadIndex, iReadIndex+8 and iReadIndex+16, so the buffer must hold
        // 24 bytes from iReadIndex or arraycopy throws.
        System.arraycopy(buffer, iReadIndex, brX, 0, 8);
        System.arraycopy(buffer, iReadIndex+8, brY, 0, 8);
        System.arraycopy(buffer, iReadIndex+8+8, brZ, 0, 8);
        x = SocketByteArrayToDouble(brX);
        y = SocketByteArrayToDouble(brY);
        z = SocketByteArrayToDouble(brZ);
        return ret;
    }
    // Reverses the little-endian bytes before reading them as a big-endian double
    private double SocketByteArrayToDouble(byte[] b)
    {
        int len = b.length;
        for(int i = 0; i < len; i++)
              m_rb[i] = b[len - 1 - i];
        double ret = 0;
        try {
            ret = ByteBuffer.wrap(m_rb).getDouble();
        } catch (Exception e) {
        	Log.e("AIWI", "CGSensor::SocketByteArrayToDouble "+e.toString());
        	// On any exception the error is logged and -1 is returned as the decoded value.
        	ret = -1;
        }
        return ret;
    }
}
