/*
 * Keeps a list of discovered devices fed by two sources: UDP broadcast datagrams received on a
 * fixed port, and add/delete callbacks from the joystick bridge and, for two OEM codes, the
 * handset detector. Raw entries go into m_alBroadcastDevice keyed by IP (or by device name for
 * callback devices), each with a timestamp and a status where a value above zero marks the entry
 * for removal. A one-second sweeper thread and each received packet mark broadcast entries that
 * are older than five seconds. reflash_dev then prunes marked entries and copies new IPs into the
 * public m_alShowDevice list, posting Msg_ReflashHost to the handler whenever that list changes.
 * All list changes run under the DevEnumLib monitor; Start launches both threads and Stop ends the
 * receiver.
 */
package com.galterex.aiwi.BroadCast;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.galterex.aiwi.AIWIDevice.KYEJoystickBridge;
import com.galterex.aiwi.Interface.FindDeviceImplement;
import com.galterex.aiwi.common.aiwi;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Arrays;

public class DevEnumLib {
    /**
     * Singleton created lazily by getInstance; it stays null until a non-null Handler is supplied.
     */
    private static DevEnumLib _instance = null;
    final int UDPPORT = 48375;
    /**
     * Datagrams longer than this many bytes are truncated by receive, so only this much of a
     * packet is ever parsed.
     */
    final int MAX_BUFFER_SIZE = 200;
    /**
     * Loop flag for both worker threads; Start sets it, and Stop or a socket failure clears it.
     */
    boolean isListening = false;
    private listenThread listen;
    private checkDevlist chkdevlisten;
    boolean isChange = false;
    /**
     * Milliseconds without a fresh broadcast before remove_dev marks an entry for removal.
     */
    final int MAX_BROADCAST_TIMEOUT = 5000;
    /**
     * Replaced by the constructor's argument, so messages go to the caller's Handler.
     */
    private Handler handler = new Handler();
    /**
     * Working list with one entry per IP string; entries with status above zero are pruned by
     * reflash_dev. Guarded by this object's monitor.
     */
    private ArrayList<_devinfo> m_alBroadcastDevice = new ArrayList<_devinfo>();
    /**
     * Live entries as shown to the UI; only reflash_dev adds or removes them, and an existing
     * entry is not updated when a later broadcast for the same IP changes its port or phone data.
     */
    public ArrayList<devinfo> m_alShowDevice = new ArrayList<devinfo>();

    private KYEJoystickBridge m_clsKYEJoystickBridge = null;
    private HandsetDetector m_clsHandsetDetector = null;

    public void setHandler(Handler _handler) {
        handler = _handler;
    }

    private DevEnumLib(Handler _handler) {
        m_alShowDevice.clear();
        handler = _handler;
        m_clsKYEJoystickBridge = KYEJoystickBridge.getInstance();
        // getInstance(null) only returns a detector that was already created with a Context, so
        // for the OEM codes below the detector must exist before this constructor runs.
        m_clsHandsetDetector = HandsetDetector.getInstance(null);

        // One callback serves both sources; it stores callback devices under their device name in
        // the IP field so they share the IP-keyed list with broadcast devices.
        FindDeviceImplement impFindDeviceImplement = new FindDeviceImplement() {
            @Override
            public void onFindDevice(String sVenderName, String sDeviceName, int iAction) {

                Log.d("AIWI_CheckDevices", "DevEnumLib::onFindDevice:" + "iAction = " + iAction + " , Vender = " + sVenderName + " , DeviceName = " + sDeviceName);

                if (iAction == aiwi.DEVICE_ADD) {
                    broadcastPacket bPacket = new broadcastPacket();
                    broadcastPacket.PhoneData phoneInfo = bPacket.new PhoneData();
                    phoneInfo.devname = sDeviceName;
                    phoneInfo.vender = sVenderName;

                    _devinfo _info = new _devinfo();
                    _info.IP = sDeviceName;
                    _info.Phoneinfo = phoneInfo;
                    // Status -1 is not above zero, so reflash_dev keeps this entry.
                    _info.status = -1;
                    _info.timestamp = System.currentTimeMillis();

                    add_dev(_info);

                } else if (iAction == aiwi.DEVICE_DELETE) {
                    Log.d("AIWI", "Delelte Device with DeviceName = "+sDeviceName);
                    // listIndexOfByIP does not lock, so the lookup and the status change run under
                    // the same monitor as add_dev and reflash_dev.
                    synchronized (DevEnumLib.this) {
                        int iIndex = listIndexOfByIP(sDeviceName);
                        Log.d("AIWI", "Delete Device of index = "+iIndex);
                        if (iIndex >= 0) {
                            // Status 2 marks the entry; the reflash_dev call below removes it from
                            // both lists.
                            m_alBroadcastDevice.get(iIndex).status = 2;
                            Log.d("AIWI", "Set status to 2");
                        }
                    }
                }

                // Runs for every action, so an added device appears in m_alShowDevice at once
                // rather than on the next sweep.
                reflash_dev();
            }
        };
        m_clsKYEJoystickBridge.AppendFindDeviceImplement(impFindDeviceImplement);

        if (aiwi.OEM_CODE.equals("032")) {
            m_clsHandsetDetector.AppendFindDeviceImplement(impFindDeviceImplement);
        }
        if (aiwi.OEM_CODE.equals("028")) {
            m_clsHandsetDetector.AppendFindDeviceImplement(impFindDeviceImplement);
        }
    }

    /**
     * Returns the existing singleton whatever the argument; without one, a null Handler yields
     * null and a non-null Handler creates it under a class lock with a second null check.
     */
    public static DevEnumLib getInstance(Handler _handler) {
        if (_instance != null) {
            return _instance;
        } else if (_handler != null) {
            synchronized (DevEnumLib.class) {
                if (_instance == null) {
                    _instance = new DevEnumLib(_handler);
                }
            }
            return _instance;
        }

        return null;
    }

    /**
     * Pairs a pin code with a device entry; Clear resets both to their defaults.
     */
    public class PlayerDeviceInfo {

        public int iPinCode = 0;
        public devinfo DevInfo;

        public void Clear() {
            iPinCode = 0;
            DevInfo = null;
        }
    }

    /**
     * Inner (non-static) class, so instances need an enclosing DevEnumLib. The initializer gives
     * every instance an empty PhoneData so Phoneinfo is non-null; clone is Object's shallow copy
     * and shares that PhoneData.
     */
    public class devinfo implements Cloneable {
        public String IP;
        public int Port;
        public byte status;
        public broadcastPacket.PhoneData Phoneinfo;

        {
            Phoneinfo = new broadcastPacket().new PhoneData();
        }

        @Override
        public Object clone() throws CloneNotSupportedException {
            return super.clone();
        }
    }

    public class _devinfo extends devinfo {
        // hides devinfo.status
        public byte status;
        /**
         * Wall-clock milliseconds of the last add or broadcast, compared against
         * MAX_BROADCAST_TIMEOUT.
         */
        public long timestamp;
    }

    // start Service
    public void Start() {
        // Each Start creates fresh threads; Stop dereferences listen, so it needs a prior Start.
        listen = new listenThread();
        chkdevlisten = new checkDevlist();
        isListening = true;
        listen.start();
        chkdevlisten.start();
    }

    // Stop Service
    public void Stop() {
        isListening = false;
        // listenThread checks isListening only after receive() returns; closing its socket ends a
        // receive() that waits for a datagram. checkDevlist is not joined; it stops within about a
        // second.
        while (listen.isAlive()) {
            if (listen.usocket != null)
                listen.usocket.close();
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
            }
        }
        listen = null;
    }

    /**
     * listen and receive broadcast packet
     */
    public class listenThread extends Thread {
        /**
         * Volatile so that Stop, on another thread, sees the socket it has to close.
         */
        volatile DatagramSocket usocket = null;

        public listenThread() {
            System.out.println("UDPReceiveData Constuct");
        }

        @Override
        public void run() {
            try {
                System.out.println("Recive UDPData port : " + UDPPORT);
                // If the fixed port cannot be bound, the catch clears isListening, which also stops
                // checkDevlist.
                usocket = new DatagramSocket(UDPPORT);
                byte[] buf = new byte[MAX_BUFFER_SIZE];
                DatagramPacket packet = new DatagramPacket(buf, buf.length);

                while (isListening) {
                    // setData(buf) resets the packet length to the full buffer after receive
                    // shrank it to the previous datagram's size; zeroing clears bytes left over
                    // from a longer earlier datagram.
                    Arrays.fill(buf, (byte) 0);
                    packet.setData(buf);
                    usocket.receive(packet);
                    // Parsing runs on this receiver thread, so the next receive waits until
                    // onProcPacket returns.
                    onProcPacket(packet.getAddress(), packet.getData(), packet.getLength());
                }
                usocket.close();
            } catch (Exception e) {
                isListening = false;
                if (usocket != null)
                    usocket.close();
                System.out.println("onReceiveProcket UDP Fail:" + e.getMessage());
            }
        }
    }

    /**
     * process the broadcast packet
     */
    public void onProcPacket(InetAddress ip, byte[] buf, int bufSize) {
        // Copying exactly bufSize bytes makes ReadHeader treat the rest of the copy, and nothing
        // past it, as phone data.
        byte[] buf_packet = new byte[bufSize];
        System.arraycopy(buf, 0, buf_packet, 0, bufSize);

        broadcastPacket bPacket = new broadcastPacket();
        bPacket.ReadHeader(buf_packet, 0);

        isChange = false;
        // Datagrams with a wrong header or version are dropped without touching either list.
        if (bPacket.isCorrect()) {
            _devinfo _info = new _devinfo();
            // InetAddress.toString puts a slash before the numeric address; removing it leaves the
            // plain address that is used as the list key.
            _info.IP = ip.toString().replace("/", "");
            _info.Port = bPacket.getPort();
            _info.Phoneinfo = bPacket.phoneInfo;
            // A status above zero in the packet itself marks the device for removal at the next
            // reflash_dev.
            _info.status = bPacket.getStatus();
            _info.timestamp = System.currentTimeMillis();

            if (add_dev(_info) != 0)
                isChange = true;

            // Each valid packet also sweeps for timeouts, so stale entries get marked between
            // sweeper ticks as well.
            if (remove_dev() != 0)
                isChange = true;

            if (isChange) {
                reflash_dev();
            }
        }
    }

    /**
     * check device list and delete if device not broadcast
     */
    public class checkDevlist extends Thread {
        @Override
        public void run() {
            while (isListening) {
                try {
                    if (remove_dev() != 0) {
                        Log.i("AIWI", "DevEnumLib::checkDevlist: call reflash_dev()");
                        reflash_dev();
                    }
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    System.out.println("InterruptedException " + e.getMessage());
                }
            }
        }
    }

    /**
     * Posts a Message whose obj is the type, to whichever handler was set most recently.
     */
    public void SendMessage(aiwi.HandlerType type) {
        Message m = new Message();
        m.obj = type;
        handler.sendMessage(m);
    }

    /**
     * find the index by IP
     */
    public int listIndexOfByIP(String ip) {
        int index = -1;
        for (int i = 0; i < m_alBroadcastDevice.size(); i++) {
            if (m_alBroadcastDevice.get(i).IP.equals(ip)) {
                index = i;
                break;
            }
        }

        return index;
    }

    /**
     * fulsh device list
     */
    synchronized private int reflash_dev() {
        int ret = 0;
        boolean bRefreshDevice = false; // Check if Machine had been added in the list

        // 1.deletion the useless data in m_ShowDevice
        for (int i = m_alBroadcastDevice.size() - 1; i >= 0; i--) {
            if (m_alBroadcastDevice.get(i).status > 0) // 1or2 :Remove device
            {
                for (int j = 0; j < m_alShowDevice.size(); j++) {
                    if (m_alShowDevice.get(j).IP.equals(m_alBroadcastDevice.get(i).IP)) {
                        m_alShowDevice.remove(j);
                        bRefreshDevice = true; // Delete m_alShowDevice when
                        // IP change
                        break;
                    }
                }
                m_alBroadcastDevice.remove(i);// remove data in my_devarray
            }
        }
        // 2.Adding data to m_ShowDevice if new data is passed in m_devarray
        for (int i = 0; i < m_alBroadcastDevice.size(); i++) {
            boolean bFind = false;
            for (int j = 0; j < m_alShowDevice.size(); j++) {
                if (m_alShowDevice.get(j).IP.equals(m_alBroadcastDevice.get(i).IP)) {
                    bFind = true;
                    break;
                }
            }

            if (!bFind) {
                _devinfo _d = m_alBroadcastDevice.get(i);
                // A new devinfo is built so the shown entry carries no timestamp and stays
                // separate from later replacements in the working list; Phoneinfo is shared by
                // reference.
                devinfo d = new devinfo();
                d.IP = _d.IP;
                d.Port = _d.Port;
                d.status = _d.status;
                d.Phoneinfo = _d.Phoneinfo;
                m_alShowDevice.add(d);
                bRefreshDevice = true; // Add m_alShowDevice when IP change
            }
        }
        if (bRefreshDevice) {
            Log.i("AIWI", "DevEnumLib::reflash_dev:Msg_ReflashHost");
            SendMessage(aiwi.HandlerType.Msg_ReflashHost);
        }

        return ret;
    }

    /**
     * Remove timeout device from m_devarray
     */
    synchronized private int remove_dev() {
        int ret = 0;
        long current_time = System.currentTimeMillis();
        // check to see if any broadcast is timeout
        for (int i = 0; i < m_alBroadcastDevice.size(); i++) {
            if (current_time - m_alBroadcastDevice.get(i).timestamp > MAX_BROADCAST_TIMEOUT) {
                // If it's KYE device or Handset, don't check device
                if (!m_alBroadcastDevice.get(i).Phoneinfo.vender.equals(aiwi.KYE_VENDER)
                        && !m_alBroadcastDevice.get(i).Phoneinfo.vender.equals(aiwi.HANDSET_VENDER)) {
                    m_alBroadcastDevice.get(i).status = 2;
                    ret++;
                }
            }
        }
        return ret;
    }

    /**
     * Add a new device into m_devarray
     */
    synchronized private int add_dev(_devinfo _d) {
        int ret = 0;
        int index = listIndexOfByIP(_d.IP);
        if (index == -1) // Couldn't find IP, adding new device to m_devarray
        {
            m_alBroadcastDevice.add(_d);
            ret = 1;
        } else
            // Update device data
            m_alBroadcastDevice.set(index, _d);

        return ret;
    }

}
