/*
 * Computes a checksum as the wrapping byte sum of len bytes from index; for example, 0x80 plus
 * 0x90 gives 0x10.
 */
package com.belvovan.uikible.ble.utils;

public class watchUtils {
    public static byte crc8(byte[] data, int index,int len) {
        byte crc = 0x00;
        for(int i=0;i<len;i++){
            crc += data[index+i];
        }
        return crc;
    }
}
