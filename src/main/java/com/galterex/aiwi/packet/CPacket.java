/*
 * Builds and parses a little-endian binary packet whose header holds an ID, a one-byte type, a
 * double interval and an int data length. Reading uses a _BufferOffset cursor that each
 * offset-taking getter moves forward by the bytes it consumes, so fields must be read in wire
 * order; ReadHeader does this through the getGlobal variants, which reuse member scratch buffers.
 * Writing runs WritePacket, then WriteHeader, then the empty WriteData hook that subclasses can
 * override to append a body. Multi-byte values are converted by reversing bytes around Java's
 * big-endian DataInput, DataOutput and ByteBuffer. Most read and write errors are printed and
 * turned into -1 or null instead of being thrown.
 */
package com.galterex.aiwi.packet;

import android.util.Log;

import com.galterex.aiwi.common.aiwi;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

public class CPacket {
	/**
	 * After ReadHeader this field points at the shared m_rc buffer, so the next header read
	 * overwrites its contents in place.
	 */
	public char[] ID = new char[aiwi.VariableSize.Int.getSize()];
	/**
	 * Read from one signed byte, so byte values 0x80 to 0xFF come out negative.
	 */
	public short Type;
	/**
	 * Filled only by ReadHeader; WriteHeader writes the current time and does not use this field.
	 */
	public double Interval;
	public int DataLength;
	
	/**
	 * Mutable read cursor; every getter that takes it advances index by the length it consumed, so
	 * consecutive calls walk through the buffer field by field.
	 */
	public class _BufferOffset {
		
		public int  index;
		public _BufferOffset()
		{
			index = 0;
		}
		
		public _BufferOffset(int i)
		{
			index = i;
		}
		
		public void SetOffset(int iOffset)
		{
			index = iOffset;
		}
	}
		
	/**
	 * ReadHeader resets this cursor to the caller's offset on every call.
	 */
	_BufferOffset m_clsOffset = new _BufferOffset(); 
	/**
	 * Scratch arrays reused by the getGlobal readers so a header read does not allocate new
	 * arrays.
	 */
	char[] m_rc = new char[aiwi.VariableSize.Int.getSize()];
	byte[] m_cb = new byte[aiwi.VariableSize.Int.getSize()];
	byte m_rb_byte;
	byte[] m_rb_short = new byte[aiwi.VariableSize.Short.getSize()];
	byte[] m_nb_short = new byte[aiwi.VariableSize.Short.getSize()];
	byte[] m_rb_double = new byte[aiwi.VariableSize.Double.getSize()];
	byte[] m_nb_double = new byte[aiwi.VariableSize.Double.getSize()];
	byte[] m_rb_int = new byte[aiwi.VariableSize.Int.getSize()];
	byte[] m_nb_int = new byte[aiwi.VariableSize.Int.getSize()];

	/**
	 * Returns a new reversed array and leaves the input unchanged; for example {1, 2, 3, 4}
	 * becomes {4, 3, 2, 1}.
	 */
	public byte[] reverseBytes(byte[] b)
	{
		byte[] rb = new byte[b.length];
		int len = b.length;
	    for (int i = 0; i < len; i++)
	    {
	        rb[i] = b[len - 1 - i];
	    }
	    return rb;
	}

	public static byte[] handle_CCharByte(byte[] b) 
	{
	    byte[] rb = new byte[b.length];
	    for (int i = 0; i < b.length; i++)
	    {
	        rb[i] = b[i];
	    }
	    return rb;
	}

	public static char[] handle_CChar(byte[] b) 
	{
		byte[] rb = handle_CCharByte(b);
		char[] rc = new char[rb.length];
		for (int i = 0; i < rb.length; i++)
	    {
	        rc[i] = (char)rb[i];
	    }
	    return rc;
	}

	/**
	 * Reads at a fixed position and moves no cursor.
	 */
	protected char[] getParcketChar(byte[] b, int start, int len)
	{
		byte[] cb = new byte[len];
		System.arraycopy(b, start, cb, 0, len);
		return handle_CChar(cb);
	}
	
	/**
	 * Decodes len little-endian bytes; for example bytes 01 00 00 00 reverse to 00 00 00 01, which
	 * readInt gives as 1. If len is below four, readInt reaches the end of the stream and the
	 * catch returns -1.
	 */
	protected int getParcketInt(byte[] b, int start, int len)
	{
		byte[] rb = new byte[len];
		System.arraycopy(b, start, rb, 0, len);
		byte[] nb = reverseBytes(rb);
		ByteArrayInputStream arr = new ByteArrayInputStream(nb);
		DataInputStream data = new DataInputStream(arr);
		int rint;
		try 
		{
			rint = data.readInt();
		}
		catch (IOException e) 
		{
			System.out.println("_getParcketInt "+e.toString());
			rint = -1;
		}

		return rint;
	}
	
	/**
	 * The buffer holds only two bytes, so a len above two makes arraycopy throw, and that
	 * exception is not caught here.
	 */
	protected short getParcketshort(byte[] b, int start, int len)
	{
		byte[] rb = new byte[2];
		System.arraycopy(b, start, rb, 0, len);
		byte[] nb = reverseBytes(rb);
		ByteArrayInputStream arr = new ByteArrayInputStream(nb);
		DataInputStream data = new DataInputStream(arr);
		short ret;
		try
		{
			ret = data.readShort();
		}
		catch (IOException e)
		{
			System.out.println("_getParcketInt "+e.toString());
			ret = -1;
		}
		return ret;
	}
	
	protected double getParcketDouble(byte[] b, int start, int len)
	{
		byte[] rb = new byte[len];
		System.arraycopy(b, start, rb, 0, len);
		byte[] nb = reverseBytes(rb);
		ByteArrayInputStream arr = new ByteArrayInputStream(nb);
		DataInputStream data = new DataInputStream(arr);
		double ret;
		try
		{
			ret = data.readDouble();
		}
		catch (IOException e)
		{
			System.out.println("_getParcketInt "+e.toString());
			ret = -1;
		}
		return ret;
	}
	
	protected long getParcketLong(byte[] b, int start, int len)
	{
		byte[] rb = new byte[len];
		System.arraycopy(b, start, rb, 0, len);
		byte[] nb = reverseBytes(rb);
		ByteArrayInputStream arr = new ByteArrayInputStream(nb);
		DataInputStream data = new DataInputStream(arr);
		long ret;
		try
		{
			ret = data.readLong();
		}
		catch (IOException e)
		{
			System.out.println("_getParcketInt "+e.toString());
			ret = -1;
		}
		return ret;
	}
	
	
	/**
	 * Same as the fixed-position version, but it also moves the cursor past the bytes it read.
	 */
	protected char[] getParcketChar(byte[] b, _BufferOffset start, int len)
	{
		byte[] cb = new byte[len];
		System.arraycopy(b, start.index, cb, 0, len);
		start.index += len;
		return handle_CChar(cb);
	}
	
	/**
	 * Only the first copied byte is returned. The cursor moves only on success, so with len 0
	 * readByte hits the end of the stream, -1 is returned and the cursor stays put.
	 */
	protected byte getPacketByte(byte[] b, _BufferOffset start, int len)
	{
		byte[] rbb = new byte[len];
		System.arraycopy(b, start.index, rbb, 0, len);
		byte rb;
		ByteArrayInputStream arr = new ByteArrayInputStream(rbb);
		DataInputStream data = new DataInputStream(arr);
		try
		{
			rb = data.readByte();
			start.index += len;
		}
		catch (IOException e)
		{
			System.out.println("_getParcketInt "+e.toString());
			rb = -1;
		}
		return rb;
	}
	
	/**
	 * Copies raw bytes with no conversion and advances the cursor.
	 */
	protected byte[] getPacketBytes(byte[] b, _BufferOffset start, int len)
	{
		byte[] rb = new byte[len];
		System.arraycopy(b, start.index, rb, 0, len);
		start.index += len;
		return rb;
	}
	
	/**
	 * The buffer is always int-sized, so a shorter len is zero-extended; for example len 2 with
	 * bytes 34 12 gives 34 12 00 00, which reverses to 00 00 12 34 = 0x1234.
	 */
	protected int getParcketInt(byte[] b, _BufferOffset start, int len)
	{
		byte[] rb = new byte[aiwi.VariableSize.Int.getSize()];
		System.arraycopy(b, start.index, rb, 0, len);
		byte[] nb = reverseBytes(rb);
		ByteArrayInputStream arr = new ByteArrayInputStream(nb);
		DataInputStream data = new DataInputStream(arr);
		int rint;
		try 
		{
			rint = data.readInt();
			start.index += len;
		}
		catch (IOException e) 
		{
			System.out.println("_getParcketInt "+e.toString());
			rint = -1;
		}

		return rint;
	}
	
	/**
	 * With len 1 and byte 05, the buffer becomes 05 00, which reverses to 00 05 and reads as 5, so
	 * one-byte values come out unsigned from 0 to 255.
	 */
	protected short getParcketshort(byte[] b, _BufferOffset start, int len)
	{
		byte[] rb = new byte[aiwi.VariableSize.Short.getSize()];
		rb[0] = 0;
		rb[1] = 0;
		// The check only prints a warning; a len larger than the buffer still makes arraycopy
		// throw.
		if (len > 2)
			System.out.println("Length is Over");
		System.arraycopy(b, start.index, rb, 0, len);
		byte[] nb = reverseBytes(rb);
		ByteArrayInputStream arr = new ByteArrayInputStream(nb);
		DataInputStream data = new DataInputStream(arr);
		short ret;
		try
		{
			ret = data.readShort();
			start.index += len;
		}
		catch (IOException e)
		{
			System.out.println("_getParcketshort "+e.toString());
			ret = -1;
		}
		return ret;
	}
	
	/**
	 * Copies len bytes, reverses them and reads an IEEE 754 double; a len below the double size
	 * zero-extends as in the int reader.
	 */
	protected double getParcketDouble(byte[] b, _BufferOffset start, int len)
	{
		byte[] rb = new byte[aiwi.VariableSize.Double.getSize()];
		System.arraycopy(b, start.index, rb, 0, len);
		byte[] nb = reverseBytes(rb);
		ByteArrayInputStream arr = new ByteArrayInputStream(nb);
		DataInputStream data = new DataInputStream(arr);
		double ret;
		try
		{
			ret = data.readDouble();
			start.index += len;
		}
		catch (IOException e)
		{
			System.out.println("_getParcketInt "+e.toString());
			ret = -1;
		}
		return ret;
	}
		
	/**
	 * Works like the int reader, widened to long.
	 */
	protected long getParcketLong(byte[] b, _BufferOffset start, int len)
	{
		byte[] rb = new byte[aiwi.VariableSize.Long.getSize()];
		System.arraycopy(b, start.index, rb, 0, len);
		byte[] nb = reverseBytes(rb);
		ByteArrayInputStream arr = new ByteArrayInputStream(nb);
		DataInputStream data = new DataInputStream(arr);
		long ret;
		try
		{
			ret = data.readLong();
			start.index += len;
		}
		catch (IOException e)
		{
			System.out.println("_getParcketInt " + e.getMessage());
			ret = -1;
		}
		return ret;
	}

	/**
	 * Reads the header fields in wire order, ID then Type then Interval then DataLength, starting
	 * at _offset.
	 */
	public void ReadHeader(byte[] buff, int _offset)
	{
		// Sentinel values are set first, so if an exception stops the read partway, the fields not
		// yet read keep -1 or zero.
		Type = -1;
		ID[0] = 0;
		ID[1] = 0;
		ID[2] = 0;
		ID[3] = 0;
		Interval = -1.0;
		DataLength = -1;
		try
		{
			m_clsOffset.SetOffset(_offset);
			ID =  getGlobalParcketChar(buff, m_clsOffset, aiwi.VariableSize.Int.getSize());
			// Type takes a single byte on the wire, read with the Byte size.
			Type = getGlobalParcketshort(buff, m_clsOffset, aiwi.VariableSize.Byte.getSize());
			Interval = getGlobalParcketDouble(buff, m_clsOffset, aiwi.VariableSize.Double.getSize());
			DataLength = getGlobalParcketInt(buff, m_clsOffset, aiwi.VariableSize.Int.getSize());
		}
		catch (Exception e)
		{
			System.out.println("CPacket::ReadHeader Error = " + e.getMessage());
			e.printStackTrace();
		}
	}
	
	/**
	 * writeInt gives big-endian bytes, and reversing them makes them little-endian; for example 1
	 * becomes 01 00 00 00.
	 */
	protected byte[] WriteIntTo4Byte(int i)
	{
		byte buffer[] = new byte[aiwi.VariableSize.Int.getSize()];
		ByteArrayOutputStream arr = new ByteArrayOutputStream();
		DataOutputStream data = new DataOutputStream(arr);
		try
		{
			data.writeInt(i);
			System.arraycopy(reverseBytes(arr.toByteArray()), 0, buffer, 0, 4);
		}
		catch (IOException e)
		{
			System.out.println("_WriteIntTo2Byte "+e.toString());
			buffer = null;
		}
		return buffer;
	}
	/**
	 * After reversal the low-order bytes come first, so copying two keeps the low 16 bits; for
	 * example 0x1234 becomes 34 12.
	 */
	protected byte[] WriteIntTo2Byte(int i)
	{
		byte buffer[] = new byte[aiwi.VariableSize.Short.getSize()];
		ByteArrayOutputStream arr = new ByteArrayOutputStream();
		DataOutputStream data = new DataOutputStream(arr);
		try
		{
			data.writeInt(i);
			System.arraycopy(reverseBytes(arr.toByteArray()), 0, buffer, 0, 2);
		}
		catch (IOException e)
		{
			System.out.println("_WriteIntTo2Byte "+e.toString());
			buffer = null;
		}
		return buffer;
	}
	
	/**
	 * Keeps only the lowest byte; for example 300 (0x12C) becomes 0x2C, which is 44.
	 */
	protected byte[] WriteIntTo1Byte(int i)
	{
		byte buffer[] = new byte[aiwi.VariableSize.Byte.getSize()];
		ByteArrayOutputStream arr = new ByteArrayOutputStream();
		DataOutputStream data = new DataOutputStream(arr);
		try
		{
			data.writeInt(i);
			System.arraycopy(reverseBytes(arr.toByteArray()), 0, buffer, 0, 1);
		}
		catch (IOException e)
		{
			System.out.println("_WriteIntTo2Byte "+e.toString());
			buffer = null;
		}
		return buffer;
	}
	
	/**
	 * The short is widened to int and then reduced to its lowest byte, the same way
	 * WriteIntTo1Byte does it.
	 */
	protected byte[] WriteShortTo1Byte(short i)
	{
		byte buffer[] = new byte[aiwi.VariableSize.Byte.getSize()];
		ByteArrayOutputStream arr = new ByteArrayOutputStream();
		DataOutputStream data = new DataOutputStream(arr);
		try
		{
			data.writeInt(i);
			System.arraycopy(reverseBytes(arr.toByteArray()), 0, buffer, 0, 1);
		}
		catch (IOException e)
		{
			System.out.println("_WriteShortTo1Byte "+e.toString());
			buffer = null;
		}
		return buffer;
	}
	
	/**
	 * The array returned is the full eight reversed bytes of the IEEE 754 form, built from the
	 * stream output instead of the preallocated buffer.
	 */
	protected byte[] WriteDoubleTo8Byte(double i)
	{
		byte buffer[] = new byte[aiwi.VariableSize.Double.getSize()];
		ByteArrayOutputStream arr = new ByteArrayOutputStream();
		DataOutputStream data = new DataOutputStream(arr);
		try
		{
			data.writeDouble(i);
			buffer = reverseBytes(arr.toByteArray());
		}
		catch (IOException e)
		{
			System.out.println("WriteDoubleToByte "+e.toString());
			buffer = null;
		}
		return buffer;
	}
	
	/**
	 * writeLong gives eight bytes; after reversal the first four are the low 32 bits in
	 * little-endian order.
	 */
	protected byte[] WriteLongTo4Byte(long i)
	{
		byte buffer[] = new byte[aiwi.VariableSize.Int.getSize()];
		ByteArrayOutputStream arr = new ByteArrayOutputStream();
		DataOutputStream data = new DataOutputStream(arr);
		try
		{
			data.writeLong(i);
			System.arraycopy(reverseBytes(arr.toByteArray()), 0, buffer, 0, 4);
		}
		catch (IOException e)
		{
			System.out.println("_WriteShortTo1Byte "+e.toString());
			buffer = null;
		}
		return buffer;
	}
	
	/**
	 * Writes the header in the same field order that ReadHeader reads it, with PACKET_HEADER
	 * encoded in the platform default charset in the ID position.
	 */
	protected void WriteHeader(DataOutputStream data) throws IOException
	{
		data.write(aiwi.PACKET_HEADER.getBytes());
		data.write(WriteIntTo1Byte(Type));
		// Interval is set to the current wall-clock time in seconds with a millisecond fraction,
		// for example 1500 ms becomes 1.5.
		double interval = System.currentTimeMillis() / 1000.0;
		data.write(WriteDoubleTo8Byte(interval));
		data.write(WriteIntTo4Byte(DataLength));
	}
	
	/**
	 * Empty hook; subclasses override it to write the packet body after the header.
	 */
	protected void WriteData(DataOutputStream data) throws IOException
	{
		
	}
	
	/**
	 * The 2048 is only the starting capacity, and the stream grows as needed. Returns null if the
	 * header or body write throws.
	 */
	public byte[] WritePacket()
	{
		ByteArrayOutputStream arrayOut = new ByteArrayOutputStream(2048);
		DataOutputStream data = new DataOutputStream(arrayOut);
		byte[] bs;
		try 
		{
			WriteHeader(data);
			WriteData(data);
			bs = arrayOut.toByteArray();
		}
		catch (IOException e)
		{
			System.out.println("WritePacket Fail " + e.getMessage());
			bs = null;
		}
		return bs;
	}
	
	/**
	 * Returns the shared m_rc array instead of a copy, so each call overwrites what the previous
	 * caller received.
	 */
	protected char[] getGlobalParcketChar(byte[] b, _BufferOffset start, int len)
	{
		System.arraycopy(b, start.index, m_cb, 0, len);
		start.index += len;
		for (int i = 0; i < m_cb.length; i++)
		{
			m_rc[i] = (char)m_cb[i];
		}
		return m_rc;
	}
	
	/**
	 * Reads exactly one signed byte whatever len is, but still advances the cursor by len.
	 */
	protected short getGlobalParcketshort(byte[] b, _BufferOffset start, int len)
	{
		if (len > 2)
			System.out.println("Length is Over");
		m_rb_byte = b[start.index];
		start.index += len;
		return m_rb_byte;
	}
	
	/**
	 * ByteBuffer reads big-endian by default, so reversing the copied bytes first gives
	 * little-endian decoding.
	 */
	protected double getGlobalParcketDouble(byte[] b, _BufferOffset start, int len)
	{
		System.arraycopy(b, start.index, m_rb_double, 0, len);
		for (int i = 0; i < len; i++)
		{
			m_nb_double[i] = m_rb_double[len - 1 - i];
		}
		double ret;
		try
		{
			ret = ByteBuffer.wrap(m_nb_double).getDouble();
			start.index += len;
		}
		catch (Exception e)
		{
			Log.e("AIWI", "getGlobalParcketDouble "+e.toString());
			ret = -1;
		}
		return ret;
	}
	
	/**
	 * Same little-endian decoding as the double reader; the cursor moves only if getInt succeeds.
	 */
	protected int getGlobalParcketInt(byte[] b, _BufferOffset start, int len)
	{
		System.arraycopy(b, start.index, m_rb_int, 0, len);
		for (int i = 0; i < len; i++)
		{
			m_nb_int[i] = m_rb_int[len - 1 - i];
		}
		int rint;
		try 
		{
			rint = ByteBuffer.wrap(m_nb_int).getInt();
			start.index += len;
		}
		catch (Exception e) 
		{
			Log.e("AIWI","getGlobalParcketInt "+e.toString());
			rint = -1;
		}

		return rint;
	}
}
