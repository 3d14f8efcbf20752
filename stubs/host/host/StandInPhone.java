// A stand-in for a phone running the controller app (the real phone can't be had): on loopback it
// announces itself on UDP 48375, serves the app's TCP connection (UDID, PIN -> CONNECT), keeps every
// packet the app sends it, and sends keys, touches, accelerometer and the like when a test says so.
package host;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class StandInPhone {
	static final int DISCOVERY_PORT = 48375;
	static final int UDID = 0, PIN = 1, CONNECT = 2, CONFIGUREVIEW = 3, ACCELEROMETER = 4, TOUCH = 5, KEYMAP = 6,
			REQUESTVIEW = 12, KEYBOARD = 14, SWITCHVIEW = 15, UDPCHANGEPORT = 18, SENSOR_LIST = 25;

	/** Type codes of the packets the app has sent, in order; may be cleared by a test. */
	public final List<Integer> receivedTypes = Collections.synchronizedList(new ArrayList<Integer>());
	/** The same packets, header and payload. */
	public final List<byte[]> receivedPackets = Collections.synchronizedList(new ArrayList<byte[]>());

	private final String name;
	private final String pin;
	private int port;
	private final InetAddress loopback = InetAddress.getLoopbackAddress();
	private final InetAddress local;
	private volatile boolean running;
	private volatile boolean connected;
	private ServerSocket server;
	private DatagramSocket udp;
	private volatile Socket socket;
	/** false: the phone leaves the app's PIN unanswered, as a slow phone keeps it connecting. */
	public volatile boolean answersPin = true;
	private volatile int appUdpPort = 54322;
	private volatile int viewId;
	private volatile long viewDate;

	public StandInPhone(String name, String pin) {
		this(name, pin, 0);
	}

	/** port 0 = any free port; the manual connect dialog dials 54321. */
	public StandInPhone(String name, String pin, int port) {
		this(name, pin, port, InetAddress.getLoopbackAddress());
	}

	/** local: the phone's own loopback address; the app keys phones by address, so a second phone needs another (127.0.0.2). */
	public StandInPhone(String name, String pin, int port, InetAddress local) {
		this.name = name;
		this.pin = pin;
		this.port = port;
		this.local = local;
	}

	/** Listens on the TCP port and announces it every 500 ms; after stop() it comes back on the same port. */
	public void start() throws IOException {
		server = new ServerSocket();
		server.setReuseAddress(true);
		server.bind(new InetSocketAddress(local, port));
		port = server.getLocalPort();
		udp = new DatagramSocket(new InetSocketAddress(local, 0));
		running = true;
		thread(this::serve);
		thread(() -> {
			while (running) {
				announce(0);
				try { Thread.sleep(500); } catch (InterruptedException e) { return; }
			}
		});
	}

	/** Says it is leaving (status 1) and closes everything. */
	public void leave() {
		running = false;
		announce(1);
		stop();
	}

	/** Goes silent: no more datagrams, listener and connection closed. */
	public void stop() {
		running = false;
		connected = false;
		close(server);
		close(socket);
		if (udp != null) udp.close();
	}

	public boolean isConnected() {
		return connected;
	}

	public boolean waitFor(int packetType, long timeoutMs) {
		long end = System.currentTimeMillis() + timeoutMs;
		while (!receivedTypes.contains(packetType)) {
			if (System.currentTimeMillis() > end) return false;
			try { Thread.sleep(20); } catch (InterruptedException e) { return false; }
		}
		return true;
	}

	/** KEYMAP down then up over UDP; the app answers each with KEYCONFIRM. */
	public void pressKey(int buttonIndex) {
		udpSend(packet(KEYMAP, keymap(buttonIndex, 1)));
		udpSend(packet(KEYMAP, keymap(buttonIndex, 0)));
	}

	/** SWITCHVIEW over TCP; a view ID above 1 turns the app's key actions on while no module is loaded. */
	public void switchView(int view) {
		tcpSend(packet(SWITCHVIEW, le(3).putShort((short) view).put((byte) 1)));
	}

	/** KEYBOARD over TCP: one ASCII character, typed by the app through KeyAction. */
	public void typeChar(char c) {
		tcpSend(packet(KEYBOARD, le(1).put((byte) c)));
	}

	/** One TOUCH over UDP: phase 0 began, 1 moved, 3 ended (the phone's touch phases). */
	public void touch(int x, int y, int phase, int tapCount) {
		ByteBuffer b = le(19).put((byte) 1).putInt(1).putDouble(System.currentTimeMillis() / 1000.0)
				.putShort((short) x).putShort((short) y).put((byte) phase).put((byte) tapCount);
		udpSend(packet(TOUCH, b));
	}

	public void accel(float x, float y, float z) {
		udpSend(packet(ACCELEROMETER, le(24).putDouble(x).putDouble(y).putDouble(z)));
	}

	/** REQUESTVIEW over TCP for the view of the last CONFIGUREVIEW; the app answers RETURNVIEW. */
	public void requestView() {
		ByteBuffer b = le(115).put((byte) 0).putShort((short) viewId).putInt((int) viewDate);
		tcpSend(packet(REQUESTVIEW, b));
	}

	/** SENSOR_LIST over TCP; the app answers MERGE_MOTION_V2. */
	public void sendSensorList() {
		ByteBuffer b = le(100).put("accelerometer".getBytes(StandardCharsets.US_ASCII));
		tcpSend(packet(SENSOR_LIST, b));
	}

	private void serve() {
		while (running) {
			try (Socket s = server.accept()) {
				socket = s;
				System.out.println("StandInPhone " + name + ": app connected");
				DataInputStream in = new DataInputStream(s.getInputStream());
				boolean udidSent = false;
				while (true) {
					byte[] header = new byte[17];
					in.readFully(header);
					int length = le(header).getInt(13);
					byte[] p = new byte[17 + length];
					System.arraycopy(header, 0, p, 0, 17);
					in.readFully(p, 17, length);
					int type = p[4] & 0xff;
					receivedPackets.add(p);
					receivedTypes.add(type);
					ByteBuffer data = le(p);
					if (type == UDPCHANGEPORT) {
						appUdpPort = data.getShort(17) & 0xffff;
						if (!udidSent) {
							udidSent = true;
							tcpSend(packet(UDID, le(72).put(name.getBytes(StandardCharsets.US_ASCII), 0,
									Math.min(name.length(), 64)).putInt(64, 1)));
						}
					} else if (type == PIN && answersPin) {
						boolean ok = (data.getShort(17) & 0xffff) == Integer.parseInt(pin);
						tcpSend(packet(CONNECT, le(1).put((byte) (ok ? 1 : 0))));
						connected = ok;
						System.out.println("StandInPhone " + name + ": PIN " + (data.getShort(17) & 0xffff)
								+ " -> CONNECT " + (ok ? 1 : 0));
					} else if (type == CONFIGUREVIEW) {
						viewId = data.getShort(17) & 0xffff;
						viewDate = data.getInt(19) & 0xffffffffL;
					}
				}
			} catch (IOException e) {
				// EOF or closed: the app dropped the connection, or stop()
			}
			connected = false;
		}
	}

	private ByteBuffer keymap(int buttonIndex, int state) {
		ByteBuffer b = le(24).putDouble(System.currentTimeMillis() / 1000.0).putShort((short) viewId);
		b.put(10 + buttonIndex, (byte) state);
		return b.put(22, (byte) buttonIndex).put(23, (byte) state);
	}

	private synchronized void announce(int status) {
		if (status == 0 && !running) return; // nothing after the leaving datagram
		byte[] text = (name + "\tAndroid\tphone\tandroid\t1.0").getBytes(StandardCharsets.UTF_8);
		ByteBuffer b = ByteBuffer.allocate(8 + text.length).put(new byte[] { 0x7B, (byte) 0xF0, (byte) 0xE3, 0x3A, 1 })
				.putShort((short) port).put((byte) status).put(text); // port big-endian, as the app reads it
		try {
			udp.send(new DatagramPacket(b.array(), b.capacity(), loopback, DISCOVERY_PORT));
		} catch (IOException e) {
			// closed by stop()
		}
	}

	/** 17-byte header "AIWI", type, double interval, int32 length (little-endian), then the payload. */
	private static byte[] packet(int type, ByteBuffer payload) {
		byte[] d = payload.array();
		return le(17 + d.length).put("AIWI".getBytes(StandardCharsets.US_ASCII)).put((byte) type)
				.putDouble(System.currentTimeMillis() / 1000.0).putInt(d.length).put(d).array();
	}

	private synchronized void tcpSend(byte[] p) {
		try {
			OutputStream out = socket.getOutputStream();
			out.write(p);
			out.flush();
		} catch (IOException e) {
			System.out.println("StandInPhone " + name + ": send failed " + e);
		}
	}

	private void udpSend(byte[] p) {
		try {
			udp.send(new DatagramPacket(p, p.length, loopback, appUdpPort));
		} catch (IOException e) {
			System.out.println("StandInPhone " + name + ": send failed " + e);
		}
	}

	private static ByteBuffer le(int size) {
		return ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN);
	}

	private static ByteBuffer le(byte[] b) {
		return ByteBuffer.wrap(b).order(ByteOrder.LITTLE_ENDIAN);
	}

	private static void close(java.io.Closeable c) {
		try {
			if (c != null) c.close();
		} catch (IOException e) {
		}
	}

	private static void thread(Runnable r) {
		Thread t = new Thread(r, "StandInPhone");
		t.setDaemon(true);
		t.start();
	}
}
