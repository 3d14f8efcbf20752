/*
 * Turns three unsigned bytes at the given index into x, y and z doubles, using a linear scale
 * around the midpoint 127; no header is read.
 */
package com.galterex.aiwi.packet.recive;

import com.galterex.aiwi.packet.CPacket;

public class CMotionAcc extends CPacket
{
	private byte z1=0;
	private byte y1=0;
	private byte x1=0;
	private short z2=0;
	private short y2=0;
	private short x2=0;
	public double z=0.0;
	public double y=0.0;
	public double x=0.0;

	public boolean ReadData(byte[] buffer,int iReadIndex)
	{
		boolean ret = true;
		x1 = buffer[iReadIndex + 0];
		y1 = buffer[iReadIndex + 1];
		z1 = buffer[iReadIndex + 2];
		// Masking with 0xff reads the signed byte as unsigned, so byte -1 becomes 255.
		x2 = (short)(x1 & 0xff);
		y2 = (short)(y1 & 0xff);
		z2 = (short)(z1 & 0xff);
		x=Convert8bitsAcc2Double(x2);
		y=Convert8bitsAcc2Double(y2);
		z=Convert8bitsAcc2Double(z2);
		return ret;
	}
	// Maps an unsigned 8-bit sample centred on 127 to roughly -2.37..2.37
	private double Convert8bitsAcc2Double(short v){
		double d=0.0;
		// For example, 255 gives 128*2.37/128 = 2.37 and 0 gives 127*-2.37/127 = -2.37. A value of
		// exactly 127 skips both branches and gives 0.
		if(v>127){
			int d1=v-127;
			d=d1*2.37/128;
		}else{
			if(v<127){
				int d1=127-v;
				d=d1*-2.37/127;
			}
		}
		return d;
	}
}
