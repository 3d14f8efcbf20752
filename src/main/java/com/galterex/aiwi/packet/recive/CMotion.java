/*
 * Decodes a motion packet into the _SENSOR held in sensor. After the header, fields are read one
 * after another through a single offset: the accelerometer triple, the gyroscope triple, a
 * heading-available flag, the magnetic heading and its accuracy, and the raw heading triple. The
 * line order is the wire layout, so moving any line shifts every field after it.
 */
package com.galterex.aiwi.packet.recive;

import com.galterex.aiwi.common.aiwi;
import com.galterex.aiwi.packet.CPacket;
import com.galterex.aiwi.packet.packetImplement;

public class CMotion extends CPacket implements packetImplement
{
    /**
     * A single sensor object is reused and overwritten by each ReadData call.
     */
    public aiwi._SENSOR sensor = new aiwi().new _SENSOR();
    @Override
    public boolean ReadPacket(byte[] buffer,int offset) {
        ReadHeader(buffer,offset);
        return ReadData(buffer,offset+aiwi.HEADER_LEN);
    }
    public boolean ReadData(byte[] buffer,int _offset)
    {
        boolean ret = true;
        _BufferOffset offset=new _BufferOffset(_offset);
        sensor.accelerometer.x = this.getParcketDouble(buffer,offset, aiwi.VariableSize.Double.getSize());
        sensor.accelerometer.y = this.getParcketDouble(buffer,offset, aiwi.VariableSize.Double.getSize());
        sensor.accelerometer.z = this.getParcketDouble(buffer,offset, aiwi.VariableSize.Double.getSize());
        sensor.gyroscope.x = this.getParcketDouble(buffer,offset, aiwi.VariableSize.Double.getSize());
        sensor.gyroscope.y = this.getParcketDouble(buffer,offset, aiwi.VariableSize.Double.getSize());
        sensor.gyroscope.z = this.getParcketDouble(buffer,offset, aiwi.VariableSize.Double.getSize());
        // This is the only field read with the Byte size; every other field in this packet uses
        // the Double size.
        sensor.headingAvailable = this.getParcketshort(buffer,offset, aiwi.VariableSize.Byte.getSize());
        sensor.magneticHeading = this.getParcketDouble(buffer,offset, aiwi.VariableSize.Double.getSize());
        sensor.headingAccuracy = this.getParcketDouble(buffer,offset, aiwi.VariableSize.Double.getSize());
        sensor.rawHeading.x =  this.getParcketDouble(buffer,offset, aiwi.VariableSize.Double.getSize());
        sensor.rawHeading.y =  this.getParcketDouble(buffer,offset, aiwi.VariableSize.Double.getSize());
        sensor.rawHeading.z =  this.getParcketDouble(buffer,offset, aiwi.VariableSize.Double.getSize());
        return ret;
    }
    
}
