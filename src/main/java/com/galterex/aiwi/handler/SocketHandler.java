/*
 * Runs one TCP client connection plus an optional UDP listener, and hands every received byte
 * block to the SocketImplement listener. Connect stores the target and starts a ConnectThread,
 * which opens the socket, creates the shared output stream and starts a ReceiveData reader.
 * Outgoing packets are queued by SendPacket and written by a SendPacketThread that is started once
 * per handler and never stops. The worker threads and callers share m_iConnectStatus, out and
 * sSocket. StartUDPThread works only once the status is connected, and its loop runs while the
 * status stays connected. DisConnect tears all of this down and notifies the listener.
 */
package com.galterex.aiwi.handler;

import android.util.Log;

import com.galterex.aiwi.Interface.SocketImplement;
import com.galterex.aiwi.common.aiwi;
import com.galterex.aiwi.info.GlobalInfo;

import java.io.BufferedInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Arrays;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

public class SocketHandler
{
	private Socket sSocket ;
	public SocketImplement socketInterface;
	public int UDPPort = aiwi.UDPPort;
	private ReceiveData rthread = null;
	private UDPReceiveData uthread = null;
	private DataOutputStream out = null; 
	private String IP = "";
	private int Port = -1;
	/**
	 * Holds an index of aiwi.CONNECTION_STATUS. It starts as disconnected and is read and written
	 * by callers, the connect thread, the reader and the UDP thread.
	 */
	private int m_iConnectStatus = aiwi.CONNECTION_STATUS.ICS_DISCONNECTED.getIndex();
	int m_iTHREAD_PRIORITY = android.os.Process.THREAD_PRIORITY_AUDIO;
	ConnectThread m_clsConnectThread = null;
	SendPacketThread m_clsSendPacketThread = null;

	/**
	 * Starts the sender thread but does not connect, so Connect(ip, port) must be called before
	 * SendPacket can queue anything.
	 */
	public SocketHandler(int iUDPPort)
	{
		UDPPort = iUDPPort;
		
		m_clsSendPacketThread = new SendPacketThread();
		m_clsSendPacketThread.start();
	}
	
	/**
	 * The sender thread is started before connecting, so packets queued right after the connection
	 * opens already have a consumer.
	 */
	public SocketHandler(String ip, int iTCPPort)
	{
		m_clsSendPacketThread = new SendPacketThread();
		m_clsSendPacketThread.start();
		
		Connect(ip, iTCPPort);
	}
	
	public void setUDPPort(int iUDPPort)
	{
		UDPPort = iUDPPort;
	}
	
	public boolean Connect(String ip, int port)
	{			
		IP = ip;
		Port = port;	
		
		return Connect();
	}
	
	public int GetConnectStatus()
	{
		return m_iConnectStatus;
	}
	
	/**
	 * Returns true as soon as the thread starts, not when the socket opens; the real outcome
	 * arrives through onConnectStatus or GetConnectStatus. An empty IP or a Port of -1 returns
	 * false without starting anything. Each call replaces m_clsConnectThread.
	 */
	public boolean Connect()
	{
		boolean ret = false;
		if(!"".equals(IP) && Port != -1)
		{
			m_clsConnectThread = new ConnectThread();
			try 
	    	{	 
				m_clsConnectThread.start();
				ret = true;
	    	} 
	    	catch (Exception e) 
	    	{
	    		System.out.println("Socket Connect Fail" + e.toString());
	    		ret = false;
	    	} 
		}
		
		return ret;
	}
	
	public class ConnectThread extends Thread
	{
		public boolean IsSocketBuild = false;
		public boolean IsCreatingSocket = false;

		public void run()
		{
			IsSocketBuild = false;
			// Setting connecting before the blocking connect lets DisConnect act while the attempt
			// is still in progress.
			m_iConnectStatus = aiwi.CONNECTION_STATUS.ICS_CONNECTING.getIndex();
			
			IsSocketBuild = Connect();
		}
		
		public boolean Connect(){
			boolean ret = false;
			
			if(!"".equals(IP) && Port != -1)
			{
				try 
				{
					IsCreatingSocket = true;
					sSocket = new Socket();	        
			    
					InetSocketAddress remoteAddr = new InetSocketAddress(IP, Port);
					// Blocks for up to 20,000 ms and throws an IOException on timeout or refusal.
					sSocket.connect(remoteAddr, 20*1000);			
				
					out = new DataOutputStream( sSocket.getOutputStream() ) ; 
					// The reader is started only after out exists, so a packet handled by the
					// listener can already be answered through SendPacket.
					rthread = new ReceiveData();
					rthread.start();					
					IsCreatingSocket = false;
					m_iConnectStatus = aiwi.CONNECTION_STATUS.ICS_CONNECTED.getIndex();
					ret = true;
					// The ip/port constructor connects before its caller can set the listener.
					if(socketInterface != null)
						socketInterface.onConnectStatus(aiwi.CreateTCPSocketStatus.MSG_SOCKET_CREATE_OK.getIndex());
				}
		        catch (IOException e) 
		        {
		        	// DisConnect clears IsCreatingSocket, so an exception caused by tearing down a
		        	// pending connect is neither reported as a failure nor allowed to overwrite
		        	// the status.
		        	if(IsCreatingSocket)
		        	{
			    		m_iConnectStatus = aiwi.CONNECTION_STATUS.ICS_DISCONNECTED.getIndex();
			    		GlobalInfo.getInstance().ConnectErrorMsg = e.toString();
			    		System.out.println("Socket Connect Fail"+ e.toString());			    		
			    		if(socketInterface != null)
			    			socketInterface.onConnectStatus(aiwi.CreateTCPSocketStatus.MSG_SOCKET_CREATE_FAILED.getIndex());
			    		ret = false;
		        	}	
				}
		        
			}
			return ret;
		}
	}
	
	public synchronized boolean DisConnect()
	{			
		boolean ret = true;	
		// Only acts while connected or connecting, and always returns true. Once the status is
		// disconnected, a repeat call (such as the reader's own, which waits for this one to end)
		// does nothing. Each close sits in its own try so one failure does not skip the rest.
		if(m_iConnectStatus == aiwi.CONNECTION_STATUS.ICS_CONNECTED.getIndex() ||
				m_iConnectStatus == aiwi.CONNECTION_STATUS.ICS_CONNECTING.getIndex())
		{			
			try 
			{
				m_clsConnectThread.IsCreatingSocket = false;
				// Shutting input makes the reader's blocking read return -1, so its loop ends.
				sSocket.shutdownInput();
			} 
			catch (Exception e) {}
			
			try 
			{
				rthread.stop_read_stream();
			} 
			catch (Exception e) {}
			
			try 
			{
				sSocket.shutdownOutput();
			} 
			catch (Exception e) {}
			
			try 
			{
				out.close();
			} 
			catch (Exception e) {}
		
			try 
			{
				sSocket.close();
			} 
			catch (Exception e) 
			{			
				Log.e("AIWI", "sSocket error : "+e.toString());
			} 
			
			try 
			{
				if(uthread!=null)
					uthread.stop_socket();
			} 
			catch (Exception e) 
			{			
				Log.e("AIWI", "uthread error : "+e.toString());
			}
									
			// Clearing out makes SendPacket refuse new packets and makes the sender drop queued
			// ones.
			sSocket = null;
			out = null;
			rthread = null;		
			uthread = null;
			m_iConnectStatus = aiwi.CONNECTION_STATUS.ICS_DISCONNECTED.getIndex();	
			socketInterface.onDisConnect();
		}
		
		return ret;
	}
	
	/**
	 * Only queues the buffer; the write happens later on the sender thread. A true result means
	 * the packet was queued, not that it was sent.
	 */
	public boolean SendPacket(byte[] buf) throws IOException
	{
		boolean ret = false;
		
		if(out != null && sSocket != null && sSocket.isConnected() &&
				m_iConnectStatus == aiwi.CONNECTION_STATUS.ICS_CONNECTED.getIndex())
		{
			m_clsSendPacketThread.AddBuffer2Queue(buf);
			
			ret =true;
		}	
		
		return ret;
	} 
	
	/**
	 * Returns 0 when the thread starts, -1 when not connected, and -2 when a UDP thread is already
	 * running.
	 */
	public int StartUDPThread()
	{
		int result = 0;
		
		if (m_iConnectStatus != aiwi.CONNECTION_STATUS.ICS_CONNECTED.getIndex())
		{
			Log.e("AIWI", "SocketHandler::StartUDPThread, m_iConnectStatus != CONNECTION_STATUS.ICS_CONNECTED.getIndex()");
			result = -1;
		}
		else if(uthread != null)
		{
			Log.e("AIWI", "SocketHandler::StartUDPThread, uthread != null");
			result = -2;
		}
		else
		{
			uthread = new UDPReceiveData();  
			uthread.start();
		}
		
		return result;
	}
	
	public class SendPacketThread extends Thread
	{
		/**
		 * A lock-free queue that caller threads add to and the sender thread polls.
		 */
		private Queue<byte[]> m_queueBuffer = new ConcurrentLinkedQueue<byte[]>();

		public void AddBuffer2Queue(byte[] buf)
		{
			m_queueBuffer.add(buf);
		}
		

	    public void run() 
	    {
	        synchronized (this) 
	        {   
	        	android.os.Process.setThreadPriority(m_iTHREAD_PRIORITY);
	        	
	        	while(true)
	        	{
	        		try 
	        		{
	        			byte[] buf = m_queueBuffer.poll();
	        			
	        			// When the queue is empty the thread polls every 200 ms, so a new packet
	        			// can wait up to about 200 ms before it is sent.
	        			if(buf == null)
	        			{
	        				Thread.sleep(200);
	        				continue;
	        			}
	        			
	        			// a packet taken while the stream is gone is dropped
	        			if(out == null)
	        				Thread.sleep(200);
	        			else
	        			{
	        				out.write(buf);
	        				out.flush();
	        			}
	        		} 
	        		catch (Exception e) 
	        		{
	        			// A write error is swallowed and the loop carries on with the next packet.
	        			System.out.println("SendPacketThread Error");
					}
	        	}
	        }
	    }
	}
	
	public class ReceiveData extends Thread
	{
		private BufferedInputStream in = null;
		// the socket it was started for; DisConnect may null sSocket before run reads it
		private Socket m_socket = sSocket;
	    
	    public void run() 
	    {
	        android.os.Process.setThreadPriority(m_iTHREAD_PRIORITY);
	        onReceiveProcket(); 
	    }

	    /**
	     * Closing the stream makes a pending read throw, which ends onReceiveProcket.
	     */
	    public void stop_read_stream()
	    {
		    if(in != null)
		    {
		    	try
				{
		    		in.close();
				}
		    	catch (Exception e)
				{
		    		System.out.println("stop_read_stream Error");
				}
		    }
	    }
	    
		public void ProcPacket(byte[] buf,int bufSize)
		{
			socketInterface.onProcTCPPacket(buf, bufSize);
		}
		
		public void onReceiveProcket() 
		{
			try 
			{				
				in = new BufferedInputStream(m_socket.getInputStream());
				// The same 2048-byte array is passed to the listener on every read and overwritten
				// by the next one. TCP reads do not keep message boundaries, so one call may carry
				// part of a message or several messages.
				byte b[] = new byte[2048];
				while(true) 
				{					
				 	int result = in.read(b);				   	
					// read returns -1 when the peer closes the connection or the input has been
					// shut down.
					if (result > 0)
					{
						ProcPacket(b,result); 
	        		}	        		
					else
					{
						Log.i("AIWI","......Disconnect .....");
						in.close();
						in = null;
						break;
					}
				} 				
			} 		
			catch (IOException e) 
			{
				Log.i("AIWI","onReceiveProcket TCP Fail:"+e.getMessage());
		 	}
			// Every exit from the loop ends here, so a peer close also resets the handler to
			// disconnected.
			DisConnect();
		}
	}
	
	public class UDPReceiveData extends Thread
	{
		private DatagramSocket usocket = null;
		public UDPReceiveData()
	    {
	    	System.out.println("UDPReceiveData Constuct");
	    }
	    
	    public void run() 
	    {
	        android.os.Process.setThreadPriority(m_iTHREAD_PRIORITY);
	        onReceiveProcket(); 
	    }
	    
	    public void stop_socket()
	    {	   
	    	if(usocket!=null)
	    	{
	    		System.out.println("usocket close.");
	    		usocket.close();
	    	}
	    }
		  
		public void ProcPacket(byte[] buf,int bufSize)
		{
			socketInterface.onProcUDPPacket(buf, bufSize);
		}
		
		public void onReceiveProcket() 
		{
			// Datagrams longer than aiwi.MAX_BUFFER_SIZE are cut to the buffer length.
			byte[] buf = new byte[aiwi.MAX_BUFFER_SIZE];
			DatagramPacket packet;						
			try
			{	    				    	
				System.out.println("Recive UDPData port : "+UDPPort);	    	
				// The port is read when the thread runs, so setUDPPort must be called before
				// StartUDPThread.
				usocket = new DatagramSocket(UDPPort);				
				packet = new DatagramPacket(buf, buf.length);  
			}
			catch (Exception e)
			{
				System.out.println("onReceiveProcket UDP Init Failed:"+e.getMessage());
				return;
			}
			
	        try
	        {
	            // The status is checked only between datagrams. While receive is blocked, the loop
	            // ends only when stop_socket closes the socket and receive throws.
	            while ( m_iConnectStatus == aiwi.CONNECTION_STATUS.ICS_CONNECTED.getIndex())
	            {
	                //receive the data
	                Arrays.fill( buf, (byte) 0 ); // clear buffer
	                // setData also resets the packet length to the full buffer; without it, each
	                // receive would be limited to the size of the previous datagram.
	                packet.setData( buf ); // set buffer
	                usocket.receive(packet);//receive packet from client
	    			
	    			  ProcPacket( packet.getData(),packet.getLength());		        
	             }
	            
            	System.out.println("Stop UDP Receive");
	        	usocket.close();
	        }
	        catch (IOException ioe)
	        {
	        	System.out.println("onReceiveProcket UDP Fail:"+ioe.getMessage());
	        	usocket.close();
	        }
		}
	}
}
