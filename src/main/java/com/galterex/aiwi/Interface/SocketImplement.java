/*
 * Socket callbacks for connect, disconnect and status codes, plus received TCP or UDP packets
 * passed with their valid length.
 */
package com.galterex.aiwi.Interface;

public interface SocketImplement
{
	public void onConnect();
	public void onDisConnect();
	public void onProcTCPPacket(byte[] pData, int iDataLen);
	public void onProcUDPPacket(byte[] pData, int iDataLen);
	public void onConnectStatus(int iStatus);
}
