/*
 * Parses one discovery datagram, whose fields ReadHeader reads in order: a header of the library's
 * Int size, a version byte, a port, a status byte, and the remaining bytes as tab-separated text.
 * isCorrect accepts the datagram only for one fixed header value and version 1 or 2, and the
 * getters expose the port and status. The text becomes a PhoneData holding up to five fields,
 * which DevEnumLib stores as the device's details.
 */
package com.galterex.aiwi.BroadCast;

import com.galterex.aiwi.common.aiwi;
import com.galterex.aiwi.packet.CPacket;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

public class broadcastPacket extends CPacket {
    private byte[] Header = new byte[4];
    private byte Version;
    private int TCPPort;
    private byte status;
    /**
     * Filled field by field by parsePhoneData; fields missing from the packet stay empty strings.
     */
    public PhoneData phoneInfo = new PhoneData();

    public broadcastPacket() {
    }

    public byte getStatus() {
        return status;
    }

    public int getPort() {
        return TCPPort;
    }


    @Override
    protected int getParcketInt(byte[] b, _BufferOffset start, int len) {
        byte rb[] = new byte[aiwi.VariableSize.Int.getSize()];
        System.arraycopy(b, start.index, rb, 0, len);
        byte[] nb = reverseBytes(rb);
        nb[2] = rb[0];
        nb[3] = rb[1];
        ByteArrayInputStream arr = new ByteArrayInputStream(nb);
        DataInputStream data = new DataInputStream(arr);
        int rint = -1;
        try {
            rint = data.readInt();
            start.index += len;
        } catch (IOException e) {
            System.out.println("_getParcketInt " + e.toString());
        }
        return rint;
    }

    /**
     * Compares the four header bytes with a fixed value and accepts versions 1 and 2 only; any
     * other version is rejected even when the header matches.
     */
    protected boolean isCorrect() {
        if (Header[0] == 0x7B && Header[1] == (byte) 0xF0 && Header[2] == (byte) 0xE3
                && Header[3] == 0x3A) {
            if (Version == 0x01 || Version == 0x02)
                return true;
        }

        return false;
    }

    @Override
    public void ReadHeader(byte[] buff, int _offset) {
        // Each read advances offset, so the order of these calls is the wire order.
        _BufferOffset offset = new _BufferOffset(_offset);
        Header = getPacketBytes(buff, offset, aiwi.VariableSize.Int.getSize());
        Version = getPacketByte(buff, offset, aiwi.VariableSize.Byte.getSize());
        TCPPort = getParcketInt(buff, offset, aiwi.VariableSize.Short.getSize());
        status = getPacketByte(buff, offset, aiwi.VariableSize.Byte.getSize());
        // Everything from the offset to the end of buff is taken as text, so buff must end where
        // the datagram does.
        byte[] data = getPacketBytes(buff, offset, buff.length - offset.index);
        parsePhoneData(data);
    }

    private void parsePhoneData(byte[] buf) {
        // Decodes with the platform default charset. trim also drops leading and trailing tabs,
        // and split with limit -1 keeps empty fields between tabs; e.g. "name\t\tmodel" gives
        // devname "name", an empty vender and phonemodel "model". Tokens past the fifth are
        // ignored.
        String d = new String(buf);
        String token[] = d.trim().split("\t", -1);
        int iSize = token.length;
        if (iSize > 0) {
            phoneInfo.devname = token[0];
            if (1 < iSize) {
                phoneInfo.vender = token[1];
                if (2 < iSize) {
                    phoneInfo.phonemodel = token[2];
                    if (3 < iSize) {
                        phoneInfo.os = token[3];
                        if (4 < iSize) {
                            phoneInfo.os_version = token[4];
                        }
                    }
                }
            }
        }
    }

    /**
     * Inner class of broadcastPacket, so creating one needs an enclosing packet, as in new
     * broadcastPacket().new PhoneData().
     */
    public class PhoneData {
        public String devname = "";
        public String vender = "";
        public String phonemodel = "";
        public String os = "";
        public String os_version = "";
    }
}
