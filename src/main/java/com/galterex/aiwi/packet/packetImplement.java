/*
 * Contract for packet types that parse themselves from a buffer and serialize themselves to bytes.
 */
package com.galterex.aiwi.packet;

public interface packetImplement {
	public boolean ReadPacket(byte[] buff, int offset);
	public byte[] WritePacket();
}
