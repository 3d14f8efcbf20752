/*
 * Runs one player's mobile controller link. A SocketHandler calls back into this class with raw
 * TCP and UDP buffers. Two parsers split those buffers into header-plus-payload packets and send
 * each packet type to a handler. The handlers write the latest input into the static output
 * fields, post HandlerType messages to the UI handler, forward input to the game module interface,
 * and send replies built by the Set_*_Msg helpers through Handle_SendProcket. The handshake runs
 * Connect, then socket created, then UDID packet, then PIN reply, then connect packet; only then
 * is the device marked connected, and a background thread sends keep-alives. LoadModule and
 * UnloadModule switch the controller between a game module's view and the mobile control view.
 */
package com.galterex.aiwi.AIWIDevice;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.galterex.aiwi.Interface.IGameInterface;
import com.galterex.aiwi.Interface.SocketImplement;
import com.galterex.aiwi.common.UT;
import com.galterex.aiwi.common.aiwi;
import com.galterex.aiwi.handler.KeyAction;
import com.galterex.aiwi.handler.Mouse;
import com.galterex.aiwi.handler.SocketHandler;
import com.galterex.aiwi.handler.XmlHandler;
import com.galterex.aiwi.info.GlobalInfo;
import com.galterex.aiwi.info.InfoNotify;
import com.galterex.aiwi.main;
import com.galterex.aiwi.packet.CPacket;
import com.galterex.aiwi.packet.recive.CConnect;
import com.galterex.aiwi.packet.recive.CExtinfo;
import com.galterex.aiwi.packet.recive.CGSensor;
import com.galterex.aiwi.packet.recive.CKeyBoard;
import com.galterex.aiwi.packet.recive.CKeymap;
import com.galterex.aiwi.packet.recive.CMotion;
import com.galterex.aiwi.packet.recive.CMotionAcc;
import com.galterex.aiwi.packet.recive.CRequestView;
import com.galterex.aiwi.packet.recive.CScreenResolution;
import com.galterex.aiwi.packet.recive.CSensorList;
import com.galterex.aiwi.packet.recive.CString;
import com.galterex.aiwi.packet.recive.CSwitchView;
import com.galterex.aiwi.packet.recive.CTouch;
import com.galterex.aiwi.packet.recive.CUdid;
import com.galterex.aiwi.packet.recive.CUdpChangePort;
import com.galterex.aiwi.packet.recive.CUdpTcpCounter;
import com.galterex.aiwi.packet.send.CConfigureView;
import com.galterex.aiwi.packet.send.CFrequency;
import com.galterex.aiwi.packet.send.CKeepAlive;
import com.galterex.aiwi.packet.send.CKeyConfirm;
import com.galterex.aiwi.packet.send.CMergeMotion;
import com.galterex.aiwi.packet.send.CMergeMotionV2;
import com.galterex.aiwi.packet.send.CPin;
import com.galterex.aiwi.packet.send.CQuality;
import com.galterex.aiwi.packet.send.CRemoveView;
import com.galterex.aiwi.packet.send.CReturnView;
import com.galterex.aiwi.packet.send.CSensitivity;
import com.galterex.aiwi.packet.send.CVibration;

import java.io.IOException;

public class MobileDevice implements IDevice {

	/**
	 * Holds the most recent input received from the controller. The fields are static, so every
	 * MobileDevice instance writes to the same slots. Handlers overwrite them before posting a
	 * HandlerType message, so whoever reads them after that message sees the latest packet.
	 */
	public static class output {
		public static int intTmp;

		public static char[] sensorlist;

		public static String udid;

		public static char[] key = new char[1];

		public static short triggerButtonIndex;
		public static int touch_no = 0;
		/**
		 * The constructor fills this array with fresh TOUCH objects. Handle_Touch_Msg later
		 * replaces the whole reference with the array from the received packet, so it does not
		 * copy into these objects.
		 */
		public static aiwi.TOUCH touch[] = new aiwi.TOUCH[aiwi.MAX_TOUCHES];
		public static short[] buttonState = new short[aiwi.MAX_KEYMAP_BUTTONS];
		/**
		 * Handle_Motion_Msg replaces this object outright. Handle_Accel_Msg writes only its
		 * accelerometer fields, and only while a module is loaded.
		 */
		public static aiwi._SENSOR senesor = new aiwi().new _SENSOR();

		/**
		 * Set from each switch-view packet, and reset to the touchpad view index when a module is
		 * unloaded.
		 */
		public static int m_nCurrentView;
		public static String strTmp;
	}

	private SocketHandler sHandler = null;

	/**
	 * Target of SendMessage. The constructor replaces this default instance with the caller's
	 * handler through setHandler.
	 */
	private Handler handler = new Handler();

	/**
	 * Receives connection status codes through aiwi.SendConnectionMessage: connecting, connected,
	 * recovering, disconnected, PIN error and socket failure.
	 */
	private Handler m_HandlerConnectionStatus = null;

	private Context m_context = null;

	private XmlHandler m_xml = null;

	private KeyAction m_clsKeyAction = null;

	/**
	 * Mirrors the last key-action decision made in Handle_SwitchView_Msg. Handle_Key_Msg reads it
	 * before passing pressed keys to DefKeyHandle.
	 */
	boolean m_bEnableKeyAction = false;

	IGameInterface m_clsModuleInterface = null;

	/**
	 * Becomes true only after a connect packet with a correct PIN arrives and the UDP thread
	 * starts. It gates accelerometer and motion-acc parsing and keep-alive sending, and is cleared
	 * on every disconnect path.
	 */
	boolean m_bIsConnected = false;
	
	/**
	 * True between a successful socket creation and the completed handshake. onDisConnect uses it
	 * to report a failed socket setup instead of a dropped connection.
	 */
	boolean m_bHasCreateSocketButNotSonnected = false;

	/**
	 * The keep-alive thread checks this once per cycle; when it is true, the thread's loop ends.
	 */
	boolean m_bIsExit = false;

	/**
	 * Header objects are reused for every packet. TCP and UDP have separate instances, so the two
	 * receive paths never overwrite each other's header. The sensor and motion-acc objects are
	 * also reused per UDP packet instead of being allocated each time.
	 */
	CPacket m_clsTCPHeader = null;
	CPacket m_clsUDPHeader = null;
	CGSensor m_clsCGSensor = null;
	CMotionAcc m_clsCMotionAcc = null;

	/**
	 * Starts at -1 and is set in the constructor. It selects the UDP port and the per-player
	 * module-loaded flag in GlobalInfo.
	 */
	int m_iPlayerIndex = -1;

	int m_iUDPPort = aiwi.UDPPort;

	/**
	 * Recorded by LoadModule and cleared by UnloadModule. SwitchGameView only acts when its
	 * argument equals this name.
	 */
	String m_sFifoSvrName = "";

	/**
	 * ViewID of the first view in the loaded module's config. UnloadModule uses it to ask the
	 * controller to remove that view.
	 */
	int m_iViewID = 0;

	/**
	 * Filled from the UDID packet during the handshake. Connect and DisConnect reset it to an
	 * empty string, so GetUDID reflects only the current connection.
	 */
	String m_sUDID = "";

	/**
	 * PIN given to Connect. It is sent back to the controller when the UDID packet arrives.
	 */
	int m_iPinCode = 0;

	KeepConnectAlive m_clsKeepConnectAlive;

	GlobalInfo m_clsGlobalInfo;

	InfoNotify m_clsInfoNotify;
	Mouse m_clsMouse;

	/**
	 * The UDP port is derived from the player index before SocketHandler is built, because the
	 * handler takes the port in its constructor. The socket callbacks are installed before the
	 * keep-alive thread starts, and each instance starts its own keep-alive thread here.
	 */
	public MobileDevice(int PlayerIndex, IGameInterface clsModuleInterface,
			Handler HandlerConnectionStatus, Handler handler, Context c) {
		this.m_iPlayerIndex = PlayerIndex;
		m_clsKeepConnectAlive = new KeepConnectAlive();
		this.m_clsModuleInterface = clsModuleInterface;
		m_iUDPPort = GetUDPPortByPlayerIndex(PlayerIndex);
		sHandler = new SocketHandler(m_iUDPPort);
		m_clsGlobalInfo = GlobalInfo.getInstance();
		m_clsInfoNotify = InfoNotify.getInstance();
		m_xml = XmlHandler.getInstance(c);
		m_clsKeyAction = KeyAction.getInstance(c);

		m_clsMouse = new Mouse(c);

		m_clsTCPHeader = new CPacket();
		m_clsUDPHeader = new CPacket();
		m_clsCGSensor = new CGSensor();
		m_clsCMotionAcc = new CMotionAcc();

		for (int i = 0; i < aiwi.MAX_TOUCHES; i++) {
			output.touch[i] = new aiwi().new TOUCH();
		}

		// The socket callbacks pass received buffers to the two parsers and turn socket events
		// into connection-status messages and module events.
		SocketImplement dsInterface = new SocketImplement() {
			@Override
			public void onProcTCPPacket(byte[] buf, int bufSize) {
				Handle_ReciveTCPProcket(buf, bufSize);
			}

			@Override
			public void onProcUDPPacket(byte[] buf, int bufSize) {
				Handle_ReciveUDPProcket(buf, bufSize);
			}

			@Override
			public void onDisConnect() {
				Log.e("AIWI", "MobileDevice::m_bIsConnected = "
						+ m_bIsConnected);

				// socket was created but the connection never completed
				if (m_bHasCreateSocketButNotSonnected) {
					m_bHasCreateSocketButNotSonnected = false;
					aiwi
							.SendConnectionMessage(
									aiwi.CONNECTION_STATUS.ICS_SOCKET_CREATE_FAILED
											.getIndex(),
									MobileDevice.this.m_HandlerConnectionStatus);
				} else {
					// If a module is loaded for this player, the auto-close check below may end
					// the app instead of reporting recovery.
					if (aiwi.GetIsLoadModuleOfPlayer(m_iPlayerIndex,
							MobileDevice.this.m_clsGlobalInfo)) {
						
						// This path runs when the OEM code is "028", the
						// AutoCloseAppOnDisconnected preference is set and the link had been fully
						// connected. It sends a close-app event once, then 15 more times 100 ms
						// apart (16 sends over about 1.5 s). It then kills the app and returns, so
						// no status message is sent. An exception such as an interrupt stops the
						// repeats early.
						if (aiwi.OEM_CODE.equals("028")
								&& m_bIsConnected
								&& aiwi.GetBooleanPreferences(main.mainGroup, "AutoCloseAppOnDisconnected")) {
							m_clsModuleInterface
									.SendEvent(
											(char) aiwi.EVENT_TYPE_GAME_MODULE.EVENT_CLOSEAPP
													.getIndex(), 0);
							
							int it = 0;
							while (it < 15) {
								try {
									
									Thread.sleep(100);
									m_clsModuleInterface
											.SendEvent(
													(char) aiwi.EVENT_TYPE_GAME_MODULE.EVENT_CLOSEAPP
															.getIndex(), 0);
									it++;
								} catch (Exception ex) {
									Log
											.e("AIWI",
													"MobileDevice::dsInterface::onDisconnect error = "
															+ ex.getMessage());
									break;
								}
							}
							aiwi.killAIWI();
							return;
						}
					}
					else if(aiwi.OEM_CODE.equals("028") && aiwi.GetBooleanPreferences(main.mainGroup, "AutoCloseAppOnDisconnected") && m_bIsConnected){
						try
						{
							Thread.sleep(1500);
						}
						catch(Exception ex){
							Log
							.e("AIWI",
									"MobileDevice::dsInterface::onDisconnect error = "
											+ ex.getMessage());
						}
						aiwi.killAIWI();
						return ;
					}
					// Normal drop path. The connected flag is cleared first so the keep-alive
					// thread and the UDP handlers stop acting, then the mouse is disabled and the
					// socket state is reset through DisConnect.
					m_bIsConnected = false;

					m_clsMouse.EnableMouse(false);

					DisConnect();

					// A loaded module means the session is reported as recovering; otherwise it is
					// reported as disconnected.
					if (aiwi.GetIsLoadModuleOfPlayer(m_iPlayerIndex,
							MobileDevice.this.m_clsGlobalInfo)) {
						aiwi
								.SendConnectionMessage(
										aiwi.CONNECTION_STATUS.ICS_RECOVERING
												.getIndex(),
										MobileDevice.this.m_HandlerConnectionStatus);
					} else {
						aiwi
								.SendConnectionMessage(
										aiwi.CONNECTION_STATUS.ICS_DISCONNECTED
												.getIndex(),
										MobileDevice.this.m_HandlerConnectionStatus);
					}
					Log.e("AIWI",
							"MobileDevice::onDisConnect , SendEvent: DISCONNECT");
					// The disconnect event goes to the module interface on this path whether or
					// not a module is loaded.
					MobileDevice.this.m_clsModuleInterface
							.SendEvent(
									(char) aiwi.EVENT_TYPE_GAME_MODULE.EVENT_DISCONNECT
											.getIndex(), 0);
				}
			}

			@Override
			public void onConnect() {
			}

			@Override
			public void onConnectStatus(int iStatus) {
				// The mouse is disabled on every socket status change. It is re-enabled only in
				// Handle_Connect_Msg once the handshake succeeds without a module.
				m_clsMouse.EnableMouse(false);

				// The socket exists but the handshake has not run. The first port-change packet
				// carries the default aiwi.UDPPort. The per-player port is sent later, and only
				// for the 2P index, when the UDID packet arrives.
				if (iStatus == aiwi.CreateTCPSocketStatus.MSG_SOCKET_CREATE_OK
						.getIndex()) {
					m_bHasCreateSocketButNotSonnected = true;

					try {
						Set_UdpChangePort(aiwi.UDPPort);
						Log.i("AIWI", "change udp port");
					} catch (IOException e) {
						System.out.println("Connect Fail :\"" + e.getMessage()
								+ "\"");
					}

				} else if (iStatus == aiwi.CreateTCPSocketStatus.MSG_SOCKET_CREATE_FAILED
						.getIndex()) {
					Log.i("AIWI", "MSG_SOCKET_CREATE_FAILED");
					m_bIsConnected = false;
					m_bHasCreateSocketButNotSonnected = false;
					aiwi.SendConnectionMessage(
							aiwi.CONNECTION_STATUS.ICS_SOCKET_CREATE_FAILED
									.getIndex(),
							MobileDevice.this.m_HandlerConnectionStatus);
				}
			}

		};
		sHandler.socketInterface = dsInterface;
		setHandler(HandlerConnectionStatus, handler);
		setContext(c);
		m_clsKeepConnectAlive.start();
	}

	/**
	 * The port is recomputed and pushed to the socket handler before the index is stored. Nothing
	 * changes if sHandler is null, which the constructor never leaves it.
	 */
	public void SetPlayerIndex(int iPlayerIndex) {
		if (null != sHandler) {
			m_iUDPPort = GetUDPPortByPlayerIndex(iPlayerIndex);
			sHandler.setUDPPort(m_iUDPPort);
			this.m_iPlayerIndex = iPlayerIndex;
		}
	}

	public void SetGameModuleInterface(IGameInterface clsModuleInterface) {
		this.m_clsModuleInterface = clsModuleInterface;
	}

	/**
	 * Two handlers are kept: SendMessage posts input notifications to _handler, while
	 * connection-status messages go to HandlerConnectionStatus.
	 */
	public void setHandler(Handler HandlerConnectionStatus, Handler _handler) {
		this.m_HandlerConnectionStatus = HandlerConnectionStatus;
		this.handler = _handler;
	}

	public void SetDeviceId(int id) {
	}

	@Override
	public int GetDeviceIndex() {
		return aiwi.DEVICE_INDEX.MOBILE.getIndex();
	}

	public void setContext(Context c) {
		this.m_context = c;
	}

	/**
	 * Null buffers are ignored. An IOException from SendPacket is printed and not rethrown, so a
	 * failed send does not stop the caller's following steps.
	 */
	public void Handle_SendProcket(byte[] buf) throws IOException {
		if (buf != null) {
			try {
				sHandler.SendPacket(buf);
			} catch (IOException e) {
				System.out.println("Handle_SendProcket SendPacket:"
						+ e.getMessage());
			}
		}
	} // End Handle_SendProcket

	// Each packet is a 17-byte header followed by DataLength bytes of payload
	public void Handle_ReciveTCPProcket(byte[] buf, int bufSize) {
		// Walks the buffer one packet at a time: size is the number of bytes left and Index is
		// where the current packet starts. Example with a 17-byte header: a 50-byte buffer holding
		// packets with 10 and 5 data bytes. The first packet uses 27 bytes (size 23, Index 27),
		// the second uses 22 (size 1, Index 49), and 1 < 17 ends the loop. Leftover bytes shorter
		// than a header are dropped.
		int size = bufSize; // origin buffer size
		int Index = 0; // current buffer index
		int intPLen = 0; // current packet size (header + data)

		while (size >= aiwi.HEADER_LEN) {
			try {
				m_clsTCPHeader.ReadHeader(buf, Index);
				// A bad ID ends the whole buffer. There is no search for the next valid header,
				// because the packet length in a bad header cannot be trusted.
				if (!((UT.CCharToString(m_clsTCPHeader.ID)).equals(aiwi.PACKET_HEADER))) {
					System.out.println("Wrong Packet Header");
					break;
				}

				aiwi.PacketType type = aiwi.PacketType.getType(m_clsTCPHeader.Type);
				if (type == null) {
					System.out
							.println("[Handle_ReciveProcket]type is null,break;");
					break;
				}

				if (m_clsTCPHeader.Type < 0) {
					System.out
							.println("[Handle_ReciveProcket]Packet is error format --> break;");
					break;
				}

				// The payload must fit in what remains after this header. With size 30, DataLength
				// may be at most 13; a larger value would read past this buffer, so parsing stops.
				if (m_clsTCPHeader.DataLength < 0
						|| m_clsTCPHeader.DataLength > size - aiwi.HEADER_LEN) {
					System.out
							.println("[Handle_ReciveProcket]Packet length is invalid --> break;");
					break;
				}

				// The payload starts right after the fixed-size header.
				int intPacketBufferIndex = Index + aiwi.HEADER_LEN;
				switch (type) {
				case MESSAGE_TYPE_UDID: {
					CUdid pudid = new CUdid();

					pudid.ReadData(buf, intPacketBufferIndex);
					Handle_Udid_Msg(pudid);

					// Replying to the UDID is the next handshake step. The 2P index first tells
					// the controller its per-player UDP port, then every connection sends the PIN,
					// and the controller answers with a connect packet.
					try {	
						if (m_iPlayerIndex == aiwi.PLAYER_2P_INDEX) {
							Set_UdpChangePort_Msg(m_iUDPPort);
						}
						Set_Pin_Msg(m_iPinCode);
					} catch (IOException e) {
						System.out.println("Set_Pin_Msg Error :"
								+ e.getMessage());
					}
					System.out.println("Set_Pin_Msg OK , m_bIsConnected = "
							+ m_bIsConnected);
					break;
				}
				case MESSAGE_TYPE_CONNECT: {
					CConnect pconnect = new CConnect();
					pconnect.ReadData(buf, intPacketBufferIndex);
					Handle_Connect_Msg(pconnect);
					break;
				}
				case MESSAGE_TYPE_REQUESTVIEW: {
					CRequestView prequestview = new CRequestView();
					prequestview.ReadData(buf, intPacketBufferIndex);
					Handle_RequestView_Msg(prequestview);
					break;
				}
				case MESSAGE_TYPE_KEYBOARD: {
					CKeyBoard pkeyboard = new CKeyBoard();
					pkeyboard.ReadData(buf, intPacketBufferIndex);
					Handle_KeyBoard_Msg(pkeyboard);
					break;
				}
				case MESSAGE_TYPE_SWITCHVIEW: {
					CSwitchView pswitchview = new CSwitchView();
					pswitchview.ReadData(buf, intPacketBufferIndex);
					Handle_SwitchView_Msg(pswitchview);
					break;
				}

				case MESSAGE_TYPE_UDPTCPCOUNTER: {
					CUdpTcpCounter pudptcpcounter = new CUdpTcpCounter();
					pudptcpcounter.ReadData(buf, intPacketBufferIndex);
					Handle_UdpTcpCounter_Msg(pudptcpcounter);
					break;
				}

				case MESSAGE_TYPE_UDPCHANGEPORT: {
					CUdpChangePort pudpchangeport = new CUdpChangePort();
					pudpchangeport.ReadData(buf, intPacketBufferIndex);
					Handle_UdpChangePort_Msg(pudpchangeport);
					break;
				}

				case MESSAGE_TYPE_SCREENRESOLUTION: {
					CScreenResolution pscreenresolution = new CScreenResolution();
					pscreenresolution.ReadData(buf, intPacketBufferIndex);
					Handle_ScreenResolution_Msg(pscreenresolution);
					break;
				}

				case MESSAGE_TYPE_EXTINFO: {
					CExtinfo pextinfo = new CExtinfo();
					pextinfo.ReadData(buf, intPacketBufferIndex);
					Handle_Extinfo_Msg(pextinfo);
					break;
				}

				case MESSAGE_TYPE_SENSOR_LIST: {
					CSensorList psensorlist = new CSensorList();
					psensorlist.ReadData(buf, intPacketBufferIndex);
					Handle_SensorList_Msg(psensorlist);
					break;
				}

				// Recognised types without a handler still fall through to the length advance
				// below, so later packets in the same buffer are still read.
				default:
					break;

				}

				// Advancing by header plus declared payload lines Index up with the next packet's
				// header.
				intPLen = m_clsTCPHeader.DataLength + aiwi.HEADER_LEN;
				size -= intPLen;
				Index += intPLen;
			} catch (Exception e) {
				e.printStackTrace();
				break;
			}

		}
	}

	/**
	 * Uses the same framing and checks as the TCP parser but with its own header object.
	 * Accelerometer and motion-acc payloads are skipped until the handshake completes; touch,
	 * keymap, motion and string packets are read regardless.
	 */
	public void Handle_ReciveUDPProcket(byte[] buf, int bufSize) {
		int size = bufSize; // origin buffer size
		int Index = 0; // current buffer index
		int intPLen = 0; // current packet size (header + data)

		while (size >= aiwi.HEADER_LEN) {
			try {
				m_clsUDPHeader.ReadHeader(buf, Index);
				if (!((UT.CCharToString(m_clsUDPHeader.ID)).equals(aiwi.PACKET_HEADER))) {
					System.out.println("Wrong Packet Header, ID = "
							+ new String(m_clsUDPHeader.ID) + ", " + "Type = "
							+ m_clsUDPHeader.Type + " and " + "Length = "
							+ m_clsUDPHeader.DataLength);
					break;
				}

				aiwi.PacketType type = aiwi.PacketType.getType(m_clsUDPHeader.Type);
				if (type == null) {
					System.out
							.println("[Handle_ReciveProcket]type is null,break;");
					break;
				}

				if (m_clsUDPHeader.Type < 0) {
					System.out
							.println("[Handle_ReciveProcket]Packet is error format --> break;");
					break;
				}

				if (m_clsUDPHeader.DataLength < 0
						|| m_clsUDPHeader.DataLength > size - aiwi.HEADER_LEN) {
					System.out
							.println("[Handle_ReciveProcket]Packet length is invalid --> break;");
					break;
				}

				int intPacketBufferIndex = Index + aiwi.HEADER_LEN;
				switch (type) {
				case MESSAGE_TYPE_ACCELEROMETER: {
					// Before the connection completes the payload is not read at all. The length
					// advance still skips it.
					if (m_bIsConnected == true) {
						m_clsCGSensor.ReadData(buf, intPacketBufferIndex);
						Handle_Accel_Msg(m_clsCGSensor);
					}
					break;
				}
				case MESSAGE_TYPE_TOUCH: {
					CTouch ptouch = new CTouch();
					ptouch.ReadData(buf, intPacketBufferIndex);
					Handle_Touch_Msg(ptouch);
					break;
				}

				case MESSAGE_TYPE_KEYMAP: {
					CKeymap pkeymap = new CKeymap();
					pkeymap.ReadData(buf, intPacketBufferIndex);
					Handle_Key_Msg(pkeymap);
					break;
				}

				case MESSAGE_TYPE_MOTION: {
					CMotion pmotion = new CMotion();
					pmotion.ReadData(buf, intPacketBufferIndex);
					Handle_Motion_Msg(pmotion);
					break;
				}

				case MESSAGE_TYPE_STRING: {
					CString pstring = new CString();
					pstring.ReadData(buf, intPacketBufferIndex);
					Handle_String_Msg(pstring);
					break;
				}
				case MESSAGE_TYPE_MOTION_ACC: {
					if (m_bIsConnected == true) {
						this.m_clsCMotionAcc.ReadData(buf, intPacketBufferIndex);
						Handle_Motion_Acc_Msg(this.m_clsCMotionAcc);
					}
					break;
				}
				default:
					break;

				}

				intPLen = m_clsUDPHeader.DataLength + aiwi.HEADER_LEN;
				size -= intPLen;
				Index += intPLen;
			} catch (Exception e) {
				e.printStackTrace();
				break;
			}

		}
	}

	/**
	 * Stores the reported sensor list as text in output.strTmp and replies with a CMergeMotionV2
	 * packet built with default fields.
	 */
	private void Handle_SensorList_Msg(CSensorList psensorlist) {
		CMergeMotionV2 clsCMergeMotionV2;
		output.strTmp = UT.CCharToString(psensorlist.list);
		System.out.println("Handle_SensorList_Msg: list:" + output.strTmp);
		clsCMergeMotionV2 = new CMergeMotionV2();
		try {
			Handle_SendProcket(clsCMergeMotionV2.WritePacket());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void Handle_String_Msg(CString pstring) {
	}

	/**
	 * The whole sensor object from the packet replaces output.senesor before Msg_Motion is posted,
	 * so readers of the message see this packet's values.
	 */
	private void Handle_Motion_Msg(CMotion pmotion) {
		output.senesor = pmotion.sensor;
		SendMessage(aiwi.HandlerType.Msg_Motion);
	}

	private void Handle_Extinfo_Msg(CExtinfo pextinfo) {
		System.out.println("Handle_Extinfo_Msg: info:"
				+ String.copyValueOf(pextinfo.info));
	}

	private void Handle_ScreenResolution_Msg(CScreenResolution pscreenresolution) {
		System.out
				.println("Handle_ScreenResolution_Msg: X:" + pscreenresolution.x);
		System.out
				.println("Handle_ScreenResolution_Msg: Y:" + pscreenresolution.y);
	}

	private void Handle_UdpChangePort_Msg(CUdpChangePort clsCUdpChangePort) {
		System.out.println("Handle_UdpChangePort_Msg: newPort:"
				+ clsCUdpChangePort.newPort);
	}

	/**
	 * Builds the port-change packet through its constructor, while Set_UdpChangePort sets newPort
	 * on a default packet. Both go out through Handle_SendProcket.
	 */
	private void Set_UdpChangePort_Msg(int iUDPPort) throws IOException {
		CUdpChangePort clsCUdpChangePort = new CUdpChangePort(iUDPPort);
		System.out.println("Set_UdpChangePort_Msg : UDP\u3000Port:" + iUDPPort);
		Handle_SendProcket(clsCUdpChangePort.WritePacket());
	}

	private void Handle_UdpTcpCounter_Msg(CUdpTcpCounter pudptcpcounter) {
	}

	/**
	 * Views with an id above 1 enable key actions only while this player has no module loaded. For
	 * example, viewID 2 without a module enables them; viewID 2 with a module, or viewID 0 or 1,
	 * disables them. The flag and the KeyAction state are always set together.
	 */
	private void Handle_SwitchView_Msg(CSwitchView pswitchview) {
		System.out.println("Handle_SwitchView_Msg: SwitchView_isOK:"
				+ pswitchview.isOK);
		System.out.println("Handle_SwitchView_Msg: SwitchView_ViewID:"
				+ pswitchview.viewID);
		output.m_nCurrentView = pswitchview.viewID;

		if (pswitchview.viewID > 1
				&& (!aiwi.GetIsLoadModuleOfPlayer(m_iPlayerIndex, m_clsGlobalInfo))) {
			Log.i("AIWI", "Handle_SwitchView_Msg:Enable Key Action");
			m_bEnableKeyAction = true;
			this.m_clsKeyAction.EnableKeyAction(true);
		} else {
			m_bEnableKeyAction = false;
			this.m_clsKeyAction.EnableKeyAction(false);
		}
	}

	private void Handle_KeyBoard_Msg(CKeyBoard pkeyboard) {

		// The key codes received in the packet are turned into a String and handed to KeyAction's
		// string handler.
		String sKeyChar = new String(pkeyboard.ascii);

		if (null == m_clsKeyAction) {
			Log.e("AIWI", "MobileDevice::Handle_KeyBoard_Msg , m_clsKeyAction == null");
		} else {
			m_clsKeyAction.DefStringHandle(sKeyChar);
		}
	}

	private void Handle_Udid_Msg(CUdid pudid) {

		m_sUDID = UT.CCharToString(pudid.udid);
	}

	/**
	 * A zero isPinCorrect value means a wrong PIN: the error is reported and the socket dropped.
	 * The UDP thread must then start (a return of 0) before the device counts as connected. Only
	 * after both checks are the flags set, CONNECTED reported and the module notified.
	 */
	private void Handle_Connect_Msg(CConnect pconnect) {
		if (pconnect.isPinCorrect == 0) {
			aiwi.SendConnectionMessage(
					aiwi.CONNECTION_STATUS.Msg_Connect_PIN_CODE_ERROR.getIndex(),
					m_HandlerConnectionStatus);
			DisConnect();
			return;
		}

		if (sHandler.StartUDPThread() != 0) {
			DisConnect();
			return;
		}

		m_bIsConnected = true;
		m_bHasCreateSocketButNotSonnected = false;

		aiwi.SendConnectionMessage(
				aiwi.CONNECTION_STATUS.ICS_CONNECTED.getIndex(),
				this.m_HandlerConnectionStatus);
		
		
		Log.e("AIWI", "MobileDevice::Handle_Connect_Msg , SendEvent: CONNECTED");
		this.m_clsModuleInterface.SendEvent(
				(char) aiwi.EVENT_TYPE_GAME_MODULE.EVENT_CONNECTED.getIndex(), 1);

		// Without a loaded module the controller acts as a mouse and gets the mobile control view.
		// With a module loaded, the module's view is left as it is.
		if (!aiwi.GetIsLoadModuleOfPlayer(m_iPlayerIndex, m_clsGlobalInfo)) {
			m_clsMouse.EnableMouse(true);
			Log.i("AIWI", "Handle_Connect_Msg : call SendGameView");
			SendGameView(aiwi.MOBILE_CONTROL_FOLDER);
		}
	}

	/**
	 * Replies only when the XML handler has view info for the requested id; an unknown id gets no
	 * reply at all.
	 */
	private void Handle_RequestView_Msg(CRequestView prequestview) {
		aiwi.ViewData pView;

		System.out.println("Handle_RequestView_Msg: viewID = "
				+ prequestview.viewID);

		pView = m_xml.GetViewInfoById(prequestview.viewID);

		if (pView != null) {
			try {
				Set_ReturnView_Msg(prequestview.viewID,
						prequestview.viewDateNumber);
			} catch (IOException e) {
				System.out.println("Handle_ReturnView_Msg Fail:"
						+ e.getMessage());
			}
		}
	}

	/**
	 * The trigger index is checked against the buttonState length before it is used as an index.
	 * An out-of-range index drops the packet without confirmation or notification.
	 */
	private void Handle_Key_Msg(CKeymap pkeymap) {
		if (pkeymap.key.buttonState == null
				|| pkeymap.key.triggerButtonIndex < 0
				|| pkeymap.key.triggerButtonIndex >= pkeymap.key.buttonState.length) {
			System.out.println("Handle_Key_Msg: invalid triggerButtonIndex");
			return;
		}
		output.triggerButtonIndex = pkeymap.key.triggerButtonIndex;
		output.buttonState = pkeymap.key.buttonState;
		System.out.println("Handle_Key_Msg:" + pkeymap.key.triggerButtonIndex
				+ " " + pkeymap.key.buttonState[pkeymap.key.triggerButtonIndex]);

		// The key confirmation with the packet's timestamp is sent before the key is acted on.
		// Only non-zero (pressed) states reach DefKeyHandle, and only while key actions are
		// enabled. Every state, releases included, is passed to the module interface.
		try {
			Set_KeyConfirm_Msg(pkeymap.key.timestamp);
			System.out.println("Handle_SendProcket_KeyConfrim");
			byte key = (byte) pkeymap.key.triggerButtonIndex;
			byte value = (byte) pkeymap.key.buttonState[pkeymap.key.triggerButtonIndex];

			if (value != 0 && m_bEnableKeyAction) {
				Log.i("AIWI", "Handle_Key_Msg : call m_clsKeyAction.DefKeyHandle : key = " + key);
				this.m_clsKeyAction.DefKeyHandle(key);
			}
			m_clsModuleInterface.SendKeyMap((char) key, (char) value);
		} catch (IOException e) {
			System.out.println("Handle_SendProcket_KeyConfrim Fail:"
					+ e.getMessage());
		}
		// Msg_Key is posted even when the confirmation send threw, because it sits after the try
		// block.
		SendMessage(aiwi.HandlerType.Msg_Key);
	}

	/**
	 * Accelerometer data is used only while a module is loaded for this player. In that case it
	 * updates the shared output and is forwarded to the module.
	 */
	private void Handle_Accel_Msg(CGSensor paccel) {

		if (aiwi.GetIsLoadModuleOfPlayer(m_iPlayerIndex, m_clsGlobalInfo)) {
			output.senesor.accelerometer.x = paccel.x;
			output.senesor.accelerometer.y = paccel.y;
			output.senesor.accelerometer.z = paccel.z;
			m_clsModuleInterface.SendAcclermeter(paccel.x, paccel.y, paccel.z);
		}
	}
	
	
	/**
	 * Motion-acc values go only to the module and are not stored in the output fields.
	 */
	private void Handle_Motion_Acc_Msg(CMotionAcc clsCMotionAcc) {

		if (aiwi.GetIsLoadModuleOfPlayer(m_iPlayerIndex, m_clsGlobalInfo)) {
			m_clsModuleInterface.SendAcclermeter(clsCMotionAcc.x
					, clsCMotionAcc.y
					, clsCMotionAcc.z);
		}
	}

	/**
	 * output.touch takes the packet's own array. The module gets every touch serialised as bytes,
	 * while the mouse only receives the last touch.
	 */
	private void Handle_Touch_Msg(CTouch ptouch) {
		output.touch_no = ptouch.numTouch;
		output.touch = ptouch.touchState;

		byte[] buf = ptouch.getBytes();

		m_clsModuleInterface.SendTouchPro(ptouch.numTouch, buf);

		m_clsMouse.DefTouchHandle(ptouch.ReadLastTouch());
	}

	/**
	 * Sends the requested merge-motion mode. Public callers reach this only through
	 * SetMergeMotion, which requires a connected socket.
	 */
	private void Set_MergeMotion_Msg(int motion) throws IOException {
		CMergeMotion pMsg = new CMergeMotion();
		pMsg.number = motion;
		Handle_SendProcket(pMsg.WritePacket());
	}

	private void Set_Vibration_Msg() throws IOException {
		CVibration pMsg = new CVibration();
		pMsg.number = 1;
		Handle_SendProcket(pMsg.WritePacket());
	}

	private void Set_Sensitivity_Msg(int m_Sensitivity) throws IOException {
		CSensitivity pMsg = new CSensitivity();
		pMsg.number = m_Sensitivity;
		Handle_SendProcket(pMsg.WritePacket());
	}

	private void Set_RemoveView_Msg(int viewID) throws IOException {
		CRemoveView pMsg = new CRemoveView();
		pMsg.ViewID = viewID;
		Handle_SendProcket(pMsg.WritePacket());
	}

	private void Set_Quality_Msg(int m_Quality) throws IOException {
		CQuality pMsg = new CQuality();
		pMsg.number = m_Quality;
		Handle_SendProcket(pMsg.WritePacket());
	}

	private void Set_Frequency_Msg(int m_Frequency) throws IOException {
		CFrequency pMsg = new CFrequency();
		pMsg.number = m_Frequency;
		Handle_SendProcket(pMsg.WritePacket());
	}

	private void Set_KeepAlive_Msg(int iConnect) throws IOException {
		CKeepAlive pMsg = new CKeepAlive();
		pMsg.iConnect = 1;
		Handle_SendProcket(pMsg.WritePacket());
	}

	private void Set_Pin_Msg(int m_PinCode) throws IOException {

		CPin pMsg = new CPin();
		pMsg.setPin(m_PinCode);

		Handle_SendProcket(pMsg.WritePacket());

	}

	private void Set_KeyConfirm_Msg(double timestamp) throws IOException {
		CKeyConfirm pMsg = new CKeyConfirm();
		pMsg.timestamp = timestamp;
		Handle_SendProcket(pMsg.WritePacket());
	}

	/**
	 * The return-view packet is built from the requested id, the date number the controller sent
	 * and the current XML config; the context is passed along with them.
	 */
	private void Set_ReturnView_Msg(int viewID, long viewDateNumber)
			throws IOException {
		CReturnView pMsg = new CReturnView(viewID, viewDateNumber,
				m_xml.m_Config, m_context);

		Log.i("AIWI", "send packet : Set_ReturnView_Msg ," + "viewID = " + viewID);

		Handle_SendProcket(pMsg.WritePacket());
	}

	/**
	 * Sends the current XML config together with the game view index. SetGameView uses index 0,
	 * and SwitchGameView passes the module's requested index.
	 */
	private void Set_ConfigureView_Msg(int iGameViewIndex) throws IOException {
		CConfigureView pMsg = new CConfigureView();

		pMsg.SetConfig(m_xml.m_Config);

		pMsg.SetGameViewIndex(iGameViewIndex);

		Handle_SendProcket(pMsg.WritePacket());
	}

	private void Set_UdpChangePort(int port) throws IOException {
		CUdpChangePort pMsg = new CUdpChangePort();
		pMsg.newPort = port;
		Handle_SendProcket(pMsg.WritePacket());
	}

	/**
	 * A new Message is created for each call, with the HandlerType in obj, so the receiving
	 * handler can switch on obj.
	 */
	public void SendMessage(aiwi.HandlerType type) {

		Message m = new Message();
		m.obj = type;
		handler.sendMessage(m);
	}

	/**
	 * Sends only when the socket handler reports CONNECTED; in any other state the vibration
	 * request is silently dropped.
	 */
	public void SetVibration() {
		if (this.sHandler.GetConnectStatus() == aiwi.CONNECTION_STATUS.ICS_CONNECTED.getIndex()) {
			try {
				Set_Vibration_Msg();
				System.out.println("SetVibration");
			} catch (IOException e) {
				System.out.println("SetVibration Fail " + e.getMessage());
			}
		}
	}

	public void SetMergeMotion(int motion) {
		if (this.sHandler.GetConnectStatus() == aiwi.CONNECTION_STATUS.ICS_CONNECTED.getIndex()) {
			try {
				Set_MergeMotion_Msg(motion);
				System.out.println("SetMergeMotion:" + motion);
			} catch (IOException e) {
				System.out.println("SetMergeMotion Fail " + e.getMessage());
			}
		}
	}

	// aryModPath receives module directory, module path and fifo server name
	@Override
	public boolean SendGameView(String sGameID,String[] aryModPath,boolean bVibration) {

		// GetSettingFileInfo loads the game's settings into the XML handler and fills aryModPath.
		// Only when it succeeds is the view pushed to the controller.
		boolean bRtn = true;

		if (!aiwi.GetSettingFileInfo(m_iPlayerIndex, m_xml, m_context,
				m_clsGlobalInfo, sGameID, aryModPath , true, GetDeviceIndex())) {
			bRtn = false;
		} else {
			SetGameView(bVibration);
		}

		return bRtn;
	}

	/**
	 * Private overload used for the mobile control view: there is no path array to fill and no
	 * frequency or vibration step.
	 */
	private boolean SendGameView(String sGameID) {
		
		boolean bRtn = true;

		if (!aiwi.GetSettingFileInfo(m_iPlayerIndex, m_xml, m_context,
				m_clsGlobalInfo, sGameID , null , true, GetDeviceIndex())) {
			bRtn = false;
		} else {
			SetGameView(false);
		}

		return bRtn;
	}

	/**
	 * The call is rejected when the FIFO name differs from the one recorded at load. After
	 * UnloadModule the stored name is empty, so any non-empty name fails until a module is loaded
	 * again.
	 */
	@Override
	public boolean SwitchGameView(String sFifoName, int iGameViewIndex) {
		boolean bRtn = true;
		
		if (!m_sFifoSvrName.equals(sFifoName)) {
			Log.e("AIWI", "m_sFifoSvrName.equals(sFifoName) == false"
					+ " , m_sFifoSvrName = " + m_sFifoSvrName + " , sFifoSvrName = "
					+ sFifoName);
			bRtn = false;
		} else {

			try {
				Set_ConfigureView_Msg(iGameViewIndex);
			} catch (Exception e) {
				bRtn = false;
			}
		}

		return bRtn;
	}
	

	/**
	 * Runs only while connected. With bVibration it sends AccFreq as an int, waits 200 ms,
	 * configures view 0, waits 200 ms more and vibrates. A non-numeric AccFreq throws before
	 * anything is sent and is caught here, so no packet goes out. Without bVibration only the view
	 * configuration is sent.
	 */
	private void SetGameView(boolean bVibration) {

		if (sHandler.GetConnectStatus() == aiwi.CONNECTION_STATUS.ICS_CONNECTED.getIndex()) {
			try {
				if (bVibration) {
					
					Log.i("AIWI", "Set Freq");
					
					int freq = Integer.parseInt(m_xml.m_Config.AccFreq);
					Set_Frequency_Msg(freq);
					Thread.sleep(200);
				}
				Log.i("AIWI", "Set ConfigureView");
				
				Set_ConfigureView_Msg(0);
						
				if (bVibration) {
					Thread.sleep(200);
					SetVibration();
				}

			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * A new connection is started only when the socket is neither connected nor connecting;
	 * otherwise it returns true without touching the socket. The UDID is cleared before the
	 * attempt, while the flags and PIN are reset only when sHandler.Connect succeeds. It returns
	 * false only when that call fails.
	 */
	@Override
	public boolean Connect(String ip, int port, int pin) {

		boolean ret = false;
		
		int iConnectStatus = sHandler.GetConnectStatus();
		
		
		if(iConnectStatus != aiwi.CONNECTION_STATUS.ICS_CONNECTED.getIndex() &&
				iConnectStatus != aiwi.CONNECTION_STATUS.ICS_CONNECTING.getIndex()){
			m_sUDID = "";
			if (sHandler.Connect(ip, port)) {
				m_bHasCreateSocketButNotSonnected = false;
				m_bIsConnected = false;
				m_iPinCode = pin;
				aiwi.SendConnectionMessage(aiwi.CONNECTION_STATUS.ICS_CONNECTING.getIndex(),
						this.m_HandlerConnectionStatus);
				ret = true;
			}
		}
		else{
			Log.i("AIWI" , "MobileDevice::Connect:iConnectStatus = " + 
					iConnectStatus + "(Connected|Connecting) , so skipping");
			
			ret = true;
		}
		
		return ret;
	}

	/**
	 * Connection state is cleared before the socket is closed, so handlers running meanwhile
	 * already see the device as disconnected. It always returns 0.
	 */
	@Override
	public int DisConnect() {
		m_sUDID = "";
		m_bHasCreateSocketButNotSonnected = false;
		m_bIsConnected = false;
		sHandler.DisConnect();
		return 0;
	}

	/**
	 * Any loaded module is unloaded first, followed by a one-second pause; a failed unload aborts
	 * the load. SendGameView fills aryModPath with the module directory at [0], the module path at
	 * [1] and the FIFO server name at [2]. Game-info notification is registered only for player 1.
	 * A module return of 0 means success.
	 */
	@Override
	public boolean LoadModule(String sGameID,Object clsAIWI) {

		Log.i("AIWI", "MobileDevice::LoadModule");

		if (aiwi.GetIsLoadModuleOfPlayer(m_iPlayerIndex, m_clsGlobalInfo)) {
			if (!UnloadModule()) {
				System.out.print("LoadModule : call UnloadModule failed.");
				return false ;
			}

			try {
				Thread.sleep(1000);
			} catch (Exception e) {
			}
		}

		boolean bResult = false;

		try {

			String[] aryModPath = new String[3];
			if (!SendGameView(sGameID,aryModPath,true)) {
				return false;
			}

			String sTrueModDir = aryModPath[0];
			String sTrueModPath = aryModPath[1];
			String sFifoSvrName = aryModPath[2];

			m_clsMouse.ClearMouseMessage();
			m_clsMouse.EnableMouse(false);
			
			if (this.m_iPlayerIndex == aiwi.PLAYER_1P_INDEX) {
				this.m_clsModuleInterface.RegisterNotifyGameInfo(clsAIWI);
			}

			Log.i("AIWI", "LoadModule : sTrueModPath = " + sTrueModPath);

			m_sFifoSvrName = sFifoSvrName;

			int intret = m_clsModuleInterface.LoadModule(sTrueModPath,
					sTrueModDir, "enu", sFifoSvrName,
					aiwi.CombineInfoForLoadModule("iPhone", sGameID));

			if (intret != 0) {
				System.out.println("LoadModule Fail:" + intret);
				bResult = false;
			} else {
				if (!aiwi.SetIsLoadModuleOfPlayer(m_iPlayerIndex, m_clsGlobalInfo,
						true)) {
					Log.e("AIWI",
							"MobileDevice::LoadModule : SetIsLoadModuleOfPlayer failed");
				}

				m_clsGlobalInfo.GameID = sGameID;

				// The first view's id is parsed here. An empty view list or a non-numeric id
				// throws into the catch below, which clears the loaded flag and returns false even
				// though the module itself reported success.
				m_iViewID = Integer
						.parseInt(m_xml.m_Config.lViewData.get(0).ViewID);
				bResult = true;
				System.out.println("LoadModule Success:" + intret);
			}

		} catch (Exception e) {
			aiwi.SetIsLoadModuleOfPlayer(m_iPlayerIndex, m_clsGlobalInfo, false);
			System.out.println("LoadModule Fail : " + e.getMessage());
		}
		return bResult;
	}

	/**
	 * Clears the FIFO name and re-enables the mouse for all players. It returns true at once when
	 * this player has no module. Otherwise the loaded flag is cleared before the module is
	 * unloaded, the result becomes true only on a module return of 0, and the module's view is
	 * removed. After a one-second wait the mobile control view is restored.
	 */
	@Override
	public boolean UnloadModule() {
		boolean bResult = true;
		m_sFifoSvrName = "";

		Log.i("AIWI", "MobileDevice::UnloadModule");

		if (!aiwi.EnableMouseOfAllPlayer(m_clsGlobalInfo, true)) {
			Log.i("AIWI", "UnloadModule : EnableMouseOfAllPlayer failed");
		}

		if (aiwi.IsPlayerLoadModule(m_iPlayerIndex, m_clsGlobalInfo)) {
			bResult = false;
		} else {
			return bResult;
		}

		try {
			aiwi.SetIsLoadModuleByPlayerIndex(m_iPlayerIndex,
					m_clsGlobalInfo, false);

			output.m_nCurrentView = aiwi.VIEW.TOUCHPAD.getIndex();
			int intret = m_clsModuleInterface.UnloadModule();

			if (intret == 0) {
				bResult = true;
				System.out.println("UnLoadModule Sucess");
			}

			Set_RemoveView_Msg(m_iViewID);
			Thread.sleep(1000);
			// restore the mobile control view
			SendGameView(aiwi.MOBILE_CONTROL_FOLDER);

			return bResult;
		} catch (Exception e) {
			System.out.println("UnLoadModule Fail : " + e.getMessage());
		}

		return bResult;
	}

	@Override
	public int EnableMouse(boolean bEnable) {
		m_clsMouse.EnableMouse(bEnable);
		return 0;
	}

	/**
	 * Each row of TCP_UDP_PORT_PLAYER is read as a player index followed by its UDP port; the
	 * first matching row wins. An index with no row falls back to aiwi.UDPPort.
	 */
	private int GetUDPPortByPlayerIndex(int iPlayerIndex) {

		int iUDPPort = aiwi.UDPPort;

		for (int i = 0; i < aiwi.TCP_UDP_PORT_PLAYER.length; i++) {
			if (iPlayerIndex == aiwi.TCP_UDP_PORT_PLAYER[i][0]) {
				iUDPPort = aiwi.TCP_UDP_PORT_PLAYER[i][1];
				break;
			}
		}

		return iUDPPort;
	}

	/**
	 * Pass-through to the module interface without checking the connection state.
	 */
	@Override
	public void SendEvent(char cType, int iVal) {
		m_clsModuleInterface.SendEvent(cType, iVal);
		return;
	}

	@Override
	public String GetUDID() {
		return m_sUDID;
	}

	// Sends a keep-alive packet every second while connected
	class KeepConnectAlive extends Thread {

		@Override
		public void run() {

			// The loop sleeps before each check, so the first keep-alive goes out about a second
			// after connecting. Exceptions, including interrupts, are printed and the loop
			// continues; only m_bIsExit ends it.
			while (true) {

				try {

					Thread.sleep(1000);

					if (m_bIsExit) {
						System.out.println("KeepConnectAlive Thread : exit while");
						break;
					}

					if (m_bIsConnected) {
						Set_KeepAlive_Msg(1);
					}

				} catch (Exception e) {
					System.out
							.println("KeepConnectAlive Thread : " + e.toString());
				}
			}
		}
	}
}
