/*
 * Builds the byte frames the app sends to or expects from a watch, one static builder per message.
 * Each frame is the lead bytes 0xAA 0x55, a size byte, a command byte, a sub-command byte, an
 * optional payload and, in most builders, a final check byte from watchUtils.crc8, which is passed
 * the frame, start index 3 and the size byte. The size byte counts the command, sub-command and
 * payload bytes, so a frame with a check byte is size + 4 bytes long. Most builders fill a scratch
 * array and then copy out the used prefix. buildCommand and makeCrc size the array exactly and use
 * an additive sum instead. No field is declared, so calls share no state and may come in any
 * order.
 */
package com.belvovan.uikible.ble.utils;

import android.util.Log;

/**
 * Final and field-free: each builder allocates and returns a new array, so a caller may change one
 * result without affecting later calls.
 */
public final class WatchCmds {
    /**
     * Frame with no payload: size 2 (command 8, sub 1), so the result is AA 55 02 08 01 plus the
     * check byte, 6 bytes in all.
     */
    public static byte[] getCMD_getVersion() {
        // The 32-byte scratch buffer is far larger than this frame; only the first pos bytes are
        // copied out at the end.
        byte[] cmd_code = new byte[32];
        int pos = 0;
        cmd_code[pos++] = (byte) 0xaa;
        cmd_code[pos++] = (byte) 0x55;
        // Placeholder; the real size is patched into cmd_code[2] once the payload length is known.
        cmd_code[pos++] = 0;
        cmd_code[pos++] = 8; // CMD
        cmd_code[pos++] = 1; // CMD_SUB
        // The size must be stored before crc8 runs, because crc8 is passed cmd_code[2]; with the
        // placeholder still there it would be given 0.
        cmd_code[2] = (byte) 2;
        cmd_code[pos++] = watchUtils.crc8(cmd_code, 3, cmd_code[2]);

        // pos is 6 here, so the returned array holds exactly the filled prefix of the scratch
        // buffer.
        byte[] out_cmd = new byte[pos];
        System.arraycopy(cmd_code, 0, out_cmd, 0, pos);
        return out_cmd;
    }

    /**
     * Writes the size byte up front instead of patching it later. No crc8 call is made, so the
     * 6-byte result ends on the payload byte 4 rather than a check byte: AA 55 02 01 03 04.
     */
    public static byte[] getCMD_getVersionPop() {
        byte[] cmd_code = new byte[32];
        int pos = 0;
        cmd_code[pos++] = (byte) 0xaa;
        cmd_code[pos++] = (byte) 0x55;
        cmd_code[pos++] = 2; // SIZE
        cmd_code[pos++] = 1; // CMD
        cmd_code[pos++] = 3; // CMD_SUB

        cmd_code[pos++] = 4; // version
        byte[] out_cmd = new byte[pos];
        System.arraycopy(cmd_code, 0, out_cmd, 0, pos);
        return out_cmd;
    }

    /**
     * Same shape as getCMD_getVersion but with command 5, sub 4: six bytes with no payload.
     */
    public static byte[] getCMD_getBattery() {
        byte[] cmd_code = new byte[32];
        int pos = 0;
        cmd_code[pos++] = (byte) 0xaa;
        cmd_code[pos++] = (byte) 0x55;
        cmd_code[pos++] = 0;
        cmd_code[pos++] = 5; // CMD
        cmd_code[pos++] = 4; // CMD_SUB

        cmd_code[2] = (byte) 2;
        cmd_code[pos++] = watchUtils.crc8(cmd_code, 3, cmd_code[2]);

        byte[] out_cmd = new byte[pos];
        System.arraycopy(cmd_code, 0, out_cmd, 0, pos);
        return out_cmd;
    }

    /**
     * Like getCMD_getVersionPop, ends on its payload byte 6 with no check byte, giving AA 55 02 05
     * 01 06.
     */
    public static byte[] getCMD_getBatteryPop() {
        byte[] cmd_code = new byte[32];
        int pos = 0;
        cmd_code[pos++] = (byte) 0xaa;
        cmd_code[pos++] = (byte) 0x55;
        cmd_code[pos++] = 2; // SIZE
        cmd_code[pos++] = 5; // CMD
        cmd_code[pos++] = 1; // CMD_SUB

        cmd_code[pos++] = 6; // battery level
        byte[] out_cmd = new byte[pos];
        System.arraycopy(cmd_code, 0, out_cmd, 0, pos);
        return out_cmd;
    }

    /**
     * One payload byte, 1, so size is 3 and the result is 7 bytes; getCMD_updateEnd() and
     * getCMD_updateReboot use the same command 8, sub 2 with payloads 2 and 5.
     */
    public static byte[] getCMD_updateStart() {
        byte[] cmd_code = new byte[32];
        int pos = 0;
        cmd_code[pos++] = (byte) 0xaa;
        cmd_code[pos++] = (byte) 0x55;
        cmd_code[pos++] = 0;
        cmd_code[pos++] = 8; // CMD
        cmd_code[pos++] = 2; // CMD_SUB

        cmd_code[pos++] = 1; // image id A

        cmd_code[2] = (byte) 3;

        cmd_code[pos++] = watchUtils.crc8(cmd_code, 3, cmd_code[2]);

        byte[] out_cmd = new byte[pos];
        System.arraycopy(cmd_code, 0, out_cmd, 0, pos);
        return out_cmd;
    }

    /**
     * The size 3 is written first, so it is already in place when crc8 reads cmd_code[2]. The
     * 7-byte frame differs from getCMD_updateStopPop only in its payload byte: 2 here, 3 there.
     */
    public static byte[] getCMD_updateStartPop() {
        byte[] cmd_code = new byte[32];
        int pos = 0;

        cmd_code[pos++] = (byte) 0xaa;
        cmd_code[pos++] = (byte) 0x55;
        cmd_code[pos++] = 3; // SIZE
        cmd_code[pos++] = 4; // CMD
        cmd_code[pos++] = 3; // CMD_SUB

        cmd_code[pos++] = 2; // succ

        cmd_code[pos++] = watchUtils.crc8(cmd_code, 3, cmd_code[2]);

        byte[] out_cmd = new byte[pos];
        System.arraycopy(cmd_code, 0, out_cmd, 0, pos);
        return out_cmd;
    }

    /**
     * Same command 4, sub 3 and size as getCMD_updateStartPop, with payload byte 3.
     */
    public static byte[] getCMD_updateStopPop() {
        byte[] cmd_code = new byte[32];
        int pos = 0;

        cmd_code[pos++] = (byte) 0xaa;
        cmd_code[pos++] = (byte) 0x55;
        cmd_code[pos++] = 3; // SIZE
        cmd_code[pos++] = 4; // CMD
        cmd_code[pos++] = 3; // CMD_SUB

        cmd_code[pos++] = 3; // fail

        cmd_code[pos++] = watchUtils.crc8(cmd_code, 3, cmd_code[2]);

        byte[] out_cmd = new byte[pos];
        System.arraycopy(cmd_code, 0, out_cmd, 0, pos);
        return out_cmd;
    }

    /**
     * Sends payload 2 followed by four caller bytes. Each int is cast to byte, so only its low 8
     * bits survive; for example 0x1234 goes out as 0x34. Size 7 (command, sub, id and four length
     * bytes) gives an 11-byte frame.
     */
    public static byte[] getCMD_updateEnd(int len1, int len2, int len3, int len4) {
        byte[] cmd_code = new byte[32];
        int pos = 0;

        cmd_code[pos++] = (byte) 0xaa;
        cmd_code[pos++] = (byte) 0x55;
        cmd_code[pos++] = 0;
        cmd_code[pos++] = 8; // CMD
        cmd_code[pos++] = 2; // CMD_SUB

        cmd_code[pos++] = 2; // image id

        cmd_code[pos++] = (byte) len1;
        cmd_code[pos++] = (byte) len2;
        cmd_code[pos++] = (byte) len3;
        cmd_code[pos++] = (byte) len4;

        cmd_code[2] = (byte) 7;

        cmd_code[pos++] = watchUtils.crc8(cmd_code, 3, cmd_code[2]);

        byte[] out_cmd = new byte[pos];
        System.arraycopy(cmd_code, 0, out_cmd, 0, pos);
        return out_cmd;
    }

    /**
     * Same as getCMD_updateStart but with payload 2; without the four length bytes of the overload
     * above, the frame is 7 bytes.
     */
    public static byte[] getCMD_updateEnd() {
        byte[] cmd_code = new byte[32];
        int pos = 0;

        cmd_code[pos++] = (byte) 0xaa;
        cmd_code[pos++] = (byte) 0x55;
        cmd_code[pos++] = 0;
        cmd_code[pos++] = 8; // CMD
        cmd_code[pos++] = 2; // CMD_SUB

        cmd_code[pos++] = 2; // image id A

        cmd_code[2] = (byte) 3;

        cmd_code[pos++] = watchUtils.crc8(cmd_code, 3, cmd_code[2]);


        byte[] out_cmd = new byte[pos];
        System.arraycopy(cmd_code, 0, out_cmd, 0, pos);
        return out_cmd;
    }

    /**
     * Copies bin after command 8, sub 3 and the selector byte 1; getCMD_setImageHeaderAmbiq and
     * getCMD_setImageHeaderBootload differ only in that selector, 2 and 3.
     */
    public static byte[] getCMD_setImageHeaderBLE(byte bin[]) {
        byte[] cmd_code = new byte[64];
        int pos = 0;
        cmd_code[pos++] = (byte) 0xaa;
        cmd_code[pos++] = (byte) 0x55;
        cmd_code[pos++] = 0;
        cmd_code[pos++] = 8; // CMD
        cmd_code[pos++] = 3; // CMD_SUB
        cmd_code[pos++] = 1;
        // Six header bytes plus bin plus the check byte must fit in the 64-byte buffer, so bin may
        // hold at most 57 bytes. A longer array makes arraycopy or the check-byte write throw, and
        // a null bin throws NullPointerException.
        System.arraycopy(bin, 0, cmd_code, pos, bin.length);
        pos += bin.length;
        // Size is the count of bytes after index 2: a 16-byte bin gives pos 22, size 19 and a
        // 23-byte result. The 0xff mask matters only past 255, which the 64-byte buffer never
        // reaches.
        cmd_code[2] = (byte) ((pos - 3) & 0xff);
        cmd_code[pos++] = watchUtils.crc8(cmd_code, 3, cmd_code[2]);
        byte out_cmd[] = new byte[pos];
        System.arraycopy(cmd_code, 0, out_cmd, 0, pos);
        return out_cmd;
    }

    /**
     * Identical to getCMD_setImageHeaderBLE except that the selector byte is 2; the same 57-byte
     * limit on bin applies.
     */
    public static byte[] getCMD_setImageHeaderAmbiq(byte bin[]) {
        byte[] cmd_code = new byte[64];
        int pos = 0;
        cmd_code[pos++] = (byte) 0xaa;
        cmd_code[pos++] = (byte) 0x55;
        cmd_code[pos++] = 0;
        cmd_code[pos++] = 8; // CMD
        cmd_code[pos++] = 3; // CMD_SUB
        cmd_code[pos++] = 2;
        System.arraycopy(bin, 0, cmd_code, pos, bin.length);
        pos += bin.length;
        cmd_code[2] = (byte) ((pos - 3) & 0xff);
        cmd_code[pos++] = watchUtils.crc8(cmd_code, 3, cmd_code[2]);
        byte out_cmd[] = new byte[pos];
        System.arraycopy(cmd_code, 0, out_cmd, 0, pos);
        return out_cmd;
    }

    /**
     * Builds a fixed command 8, sub 4 frame with 14 constant payload bytes, the same bytes that
     * sendByteTest writes. The check byte lands at index 19, the last slot of the 20-byte buffer,
     * so the copy returns all 20 bytes.
     */
    public static byte[] sendByteTest2() {
        byte[] cmd_code = new byte[20];
        int pos = 0;
        cmd_code[pos++] = (byte) 0xaa;
        cmd_code[pos++] = (byte) 0x55;
        cmd_code[pos++] = 0x0;
        cmd_code[pos++] = 0x8;
        cmd_code[pos++] = 0x4;

        cmd_code[pos++] = (byte) 0xA0; //version
        cmd_code[pos++] = 0x12;// 16bit
        cmd_code[pos++] = 0;// header
        cmd_code[pos++] = 0x10;
        cmd_code[pos++] = 0x70;// img id x0070
        cmd_code[pos++] = 0;// flash bank
        cmd_code[pos++] = 0;// flash len
        cmd_code[pos++] = 0;
        cmd_code[pos++] = (byte) 0x85;// flash addr x85000
        cmd_code[pos++] = 0;// ram bank x00
        cmd_code[pos++] = 0;// ram len
        cmd_code[pos++] = 0;
        cmd_code[pos++] = (byte) 0x87;// ram addr x87000
        cmd_code[pos++] = 0x0;
        // With 14 payload bytes pos is 19 here, so the derived size is 19 − 3 = 16, the same 0x10
        // that sendByteTest writes directly.
        cmd_code[2] = (byte) ((pos - 3) & 0xff);// data size
        cmd_code[pos++] = watchUtils.crc8(cmd_code, 3, cmd_code[2]);
        byte[] out_cmd = new byte[pos];
        System.arraycopy(cmd_code, 0, out_cmd, 0, pos);
        return out_cmd;
    }

    /**
     * Writes the size 0x10 and the final byte 0x4b as constants instead of deriving them or
     * calling crc8. It returns the scratch array itself, because the 20 writes fill it exactly and
     * no trimming is needed.
     */
    public static byte[] sendByteTest() {
        byte[] cmd_code = new byte[20];
        int pos = 0;
        cmd_code[pos++] = (byte) 0xaa;
        cmd_code[pos++] = (byte) 0x55;
        cmd_code[pos++] = 0x10;
        cmd_code[pos++] = 0x8;
        cmd_code[pos++] = 0x4;

        cmd_code[pos++] = (byte) 0xA0; //version
        cmd_code[pos++] = 0x12;// 16bit
        cmd_code[pos++] =0;// header
        cmd_code[pos++] = 0x10;
        cmd_code[pos++] = 0x70;// img id x0070
        cmd_code[pos++] = 0;// flash bank
        cmd_code[pos++] = 0;// flash len
        cmd_code[pos++] = 0;
        cmd_code[pos++] = (byte) 0x85;// flash addr x85000
        cmd_code[pos++] = 0;// ram bank x00
        cmd_code[pos++] = 0;// ram len
        cmd_code[pos++] = 0;
        cmd_code[pos++] = (byte) 0x87;// ram addr x87000
        cmd_code[pos++] = 0x0;
        cmd_code[pos++] = 0x4b;
        return  cmd_code;
    }

    /**
     * Sizes the array exactly: 6 header bytes, the options and the check byte, which is
     * options.length + 7. After command 4, sub 1 the parameter is sent as pos + 1. The size byte
     * is fixed at 15, which equals command, sub, the pos + 1 byte and 12 option bytes; for
     * example, 12 options give a 19-byte frame.
     */
    public static byte[] getCMD_setImageHeader(int pos, byte[] options) {
        byte[] data = new byte[options.length + 7];
        data[0] = (byte) 0xAA;
        data[1] = (byte) 0x55;
        data[2] = (byte) 0x0f;
        data[3] = 0x04;
        data[4] = 0x01;
        data[5] = (byte) (pos + 1);
        // Options start at index 6, right after the pos + 1 byte, and stop one short of the last
        // index, which is reserved for the check byte.
        for (int i = 0; i < options.length; i++) {
            data[i + 6] = options[i];
        }
        // Computed only after every option is copied, since crc8 is passed the finished frame.
        byte checkSum = watchUtils.crc8(data, 3, data[2]);
        data[data.length - 1] = checkSum;
        return data;
    }

    /**
     * Like getCMD_setImageHeaderBLE with selector 1, but adds a pos + 1 byte before bin and writes
     * size 0x0e up front rather than deriving it. 14 equals command, sub, the two extra bytes and
     * 10 bin bytes. The local pos1 is the write cursor, so the parameter pos is left free to carry
     * the index.
     */
    public static byte[] getCMD_setImageHeaderL(int pos, byte bin[]) {
        byte[] cmd_code = new byte[64];
        int pos1 = 0;
        cmd_code[pos1++] = (byte) 0xaa;
        cmd_code[pos1++] = (byte) 0x55;
        cmd_code[pos1++] = 0x0e;
        cmd_code[pos1++] = 0x08; // CMD
        cmd_code[pos1++] = 0x04; // CMD_SUB
        cmd_code[pos1++] = 1;
        cmd_code[pos1++] = (byte) (pos + 1);
        // Seven header bytes plus bin plus the check byte must fit in 64, so bin may hold at most
        // 56 bytes.
        System.arraycopy(bin, 0, cmd_code, pos1, bin.length);
        pos1 += bin.length;
        cmd_code[pos1++] = watchUtils.crc8(cmd_code, 3, cmd_code[2]);
        byte out_cmd[] = new byte[pos1];
        System.arraycopy(cmd_code, 0, out_cmd, 0, pos1);
        return out_cmd;
    }

    /**
     * Exact-size builder for any command: 5 header bytes, the options, then one check byte, with
     * size options.length + 2. Empty options give a 6-byte frame; null options throw
     * NullPointerException. The check byte comes from makeCrc, an additive sum, not from
     * watchUtils.crc8, which the other builders use.
     */
    public static byte[] buildCommand(byte cmd, byte subcmd, byte[] options) {
        byte[] data = new byte[options.length + 6];
        data[0] = (byte) 0xAA;
        data[1] = (byte) 0x55;
        data[2] = (byte) (options.length + 2);
        data[3] = cmd;
        data[4] = subcmd;
        for (int i = 0; i < options.length; i++) {
            data[i + 5] = options[i];
        }
        // Must run after the options loop, because makeCrc sums bytes 3 to length − 2 and writes
        // the last slot. Example: cmd 2, sub 1, options {5} gives AA 55 03 02 01 05, then the
        // check byte 2 + 1 + 5 = 8.
        makeCrc(data);
        return data;
    }

    /**
     * Adds the bytes from index 3 up to len − 2, wrapping in a byte, so the sum is taken modulo
     * 256 and the lead bytes and size byte are left out. len is the full frame length, whose last
     * slot holds the check byte. With len 4 or less the loop does not run and 0 is returned; with
     * len 5 only index 3 is summed.
     */
    public static byte makeCrc(byte[] data, int len) {
        int crc_pos = len - 1;
        byte crc = 0;
        for (int i = 3; i < crc_pos; i++) {
            // The byte cast after each addition keeps only the low 8 bits, so 0x80 + 0x90 = 0x110
            // wraps to 0x10. Signed bytes give the same low 8 bits as unsigned ones.
            crc = (byte) (crc + data[i]);
        }
        return crc;
    }

    /**
     * Sums over the whole array and stores the result in its last element, so the caller must
     * leave that slot free. The array is changed in place, and the same byte is also returned.
     */
    public static byte makeCrc(byte[] data) {
        byte crc = makeCrc(data, data.length);
        data[data.length - 1] = crc;
        return crc;
    }

    /**
     * Selector 3 variant of getCMD_setImageHeaderBLE, with the same 57-byte limit on bin and the
     * derived size 3 + bin.length.
     */
    public static byte[] getCMD_setImageHeaderBootload(byte[] bin) {
        byte[] cmd_code = new byte[64];
        int pos = 0;
        cmd_code[pos++] = (byte) 0xaa;
        cmd_code[pos++] = (byte) 0x55;
        cmd_code[pos++] = 0;
        cmd_code[pos++] = 8; // CMD
        cmd_code[pos++] = 3; // CMD_SUB
        cmd_code[pos++] = 3;
        System.arraycopy(bin, 0, cmd_code, pos, bin.length);
        pos += bin.length;
        cmd_code[2] = (byte) ((pos - 3) & 0xff);
        cmd_code[pos++] = watchUtils.crc8(cmd_code, 3, cmd_code[2]);
        byte out_cmd[] = new byte[pos];
        System.arraycopy(cmd_code, 0, out_cmd, 0, pos);
        return out_cmd;
    }


    /**
     * Has no selector byte, so bin follows the sub-command directly. Up to 58 bytes fit, and size
     * is 2 + bin.length: a 20-byte bin gives size 22 and a 26-byte frame.
     */
    public static byte[] getCMD_setImagePackage(byte bin[]) {
        byte[] cmd_code = new byte[64];
        int pos = 0;
        cmd_code[pos++] = (byte) 0xaa;
        cmd_code[pos++] = (byte) 0x55;
        cmd_code[pos++] = 0;
        cmd_code[pos++] = 8;// CMD
        cmd_code[pos++] = 4;// CMD_SUB
        System.arraycopy(bin, 0, cmd_code, pos, bin.length);
        pos += bin.length;
        cmd_code[2] = (byte) ((pos - 3) & 0xff);
        cmd_code[pos++] = watchUtils.crc8(cmd_code, 3, cmd_code[2]);
        byte out_cmd[] = new byte[pos];
        System.arraycopy(cmd_code, 0, out_cmd, 0, pos);
        return out_cmd;
    }


    /**
     * Command 8, sub 2 with payload 5, the same layout as getCMD_updateStart and
     * getCMD_updateEnd(); the frame is 7 bytes.
     */
    public static byte[] getCMD_updateReboot() {
        byte[] cmd_code = new byte[32];
        int pos = 0;
        cmd_code[pos++] = (byte) 0xaa;
        cmd_code[pos++] = (byte) 0x55;
        cmd_code[pos++] = 0;
        cmd_code[pos++] = 8; // CMD
        cmd_code[pos++] = 2; // CMD_SUB
        cmd_code[pos++] = 5;

        cmd_code[2] = (byte) 3;

        cmd_code[pos++] = watchUtils.crc8(cmd_code, 3, cmd_code[2]);

        byte[] out_cmd = new byte[pos];
        System.arraycopy(cmd_code, 0, out_cmd, 0, pos);
        return out_cmd;
    }

    /**
     * No payload; produces the same six bytes as getCMD_stepsOutput, since both use command 2, sub
     * 1.
     */
    public static byte[] getCMD_getStepsTarget() {
        byte[] cmd_code = new byte[32];
        int pos = 0;

        cmd_code[pos++] = (byte) 0xaa;
        cmd_code[pos++] = (byte) 0x55;
        cmd_code[pos++] = 0;
        cmd_code[pos++] = 2; // CMD
        cmd_code[pos++] = 1; // CMD_SUB

        cmd_code[2] = (byte) 2;
        cmd_code[pos++] = watchUtils.crc8(cmd_code, 3, cmd_code[2]);

        byte[] out_cmd = new byte[pos];
        System.arraycopy(cmd_code, 0, out_cmd, 0, pos);
        return out_cmd;
    }

    /**
     * Sends the target as four bytes, least significant first: 10000 (0x2710) becomes 0x10 0x27
     * 0x00 0x00. Size 6 gives a 10-byte frame.
     */
    public static byte[] getCMD_setStepsTarget(int target) {
        byte[] cmd_code = new byte[32];
        int pos = 0;

        cmd_code[pos++] = (byte) 0xaa;
        cmd_code[pos++] = (byte) 0x55;
        cmd_code[pos++] = 0;
        cmd_code[pos++] = 2; // CMD
        cmd_code[pos++] = 2; // CMD_SUB

        // Each shift with & 0xFF takes the next byte of the int in turn; a negative target is sent
        // as its two's-complement bytes.
        cmd_code[pos++] = (byte) (target & 0xFF);
        cmd_code[pos++] = (byte) ((target >> 8) & 0xFF);
        cmd_code[pos++] = (byte) ((target >> 16) & 0xFF);
        cmd_code[pos++] = (byte) ((target >> 24) & 0xFF);
        cmd_code[2] = (byte) 6;
        cmd_code[pos++] = watchUtils.crc8(cmd_code, 3, cmd_code[2]);
        byte[] out_cmd = new byte[pos];
        System.arraycopy(cmd_code, 0, out_cmd, 0, pos);
        return out_cmd;
    }

    /**
     * Carries the target most significant byte first, the reverse of getCMD_setStepsTarget: 10000
     * becomes 0x00 0x00 0x27 0x10. The size 6 is written up front, under command 5, sub 6.
     */
    public static byte[] getCMD_setStepsTargetPop(int target) {
        byte[] cmd_code = new byte[32];
        int pos = 0;
        cmd_code[pos++] = (byte) 0xaa;
        cmd_code[pos++] = (byte) 0x55;
        cmd_code[pos++] = 6;      // size
        cmd_code[pos++] = 5;      // CMD
        cmd_code[pos++] = 6;      // CMD_SUB
        cmd_code[pos++] = (byte) ((target >> 24) & 0xFF);
        cmd_code[pos++] = (byte) ((target >> 16) & 0xFF);
        cmd_code[pos++] = (byte) ((target >> 8) & 0xFF);
        cmd_code[pos++] = (byte) (target & 0xFF);
        cmd_code[pos++] = watchUtils.crc8(cmd_code, 3, cmd_code[2]);
        byte[] out_cmd = new byte[pos];
        System.arraycopy(cmd_code, 0, out_cmd, 0, pos);
        return out_cmd;
    }

    /**
     * Sends the token as four little-endian bytes under command 1, sub 2; getCMD_bindDevice uses
     * the same layout with sub 1.
     */
    public static byte[] getCMD_connectDevice(int token) {
        byte[] cmd_code = new byte[32];
        int pos = 0;

        cmd_code[pos++] = (byte) 0xaa;
        cmd_code[pos++] = (byte) 0x55;
        cmd_code[pos++] = 0;
        cmd_code[pos++] = 1; // CMD
        cmd_code[pos++] = 2; // CMD_SUB

        cmd_code[pos++] = (byte) (token & 0xFF);
        cmd_code[pos++] = (byte) ((token >> 8) & 0xFF);
        cmd_code[pos++] = (byte) ((token >> 16) & 0xFF);
        cmd_code[pos++] = (byte) ((token >> 24) & 0xFF);

        cmd_code[2] = (byte) 6;

        cmd_code[pos++] = watchUtils.crc8(cmd_code, 3, cmd_code[2]);


        byte[] out_cmd = new byte[pos];
        System.arraycopy(cmd_code, 0, out_cmd, 0, pos);

        return out_cmd;
    }

    /**
     * Returns a 7-byte frame whose only payload is the given byte, unchanged, under command 1, sub
     * 6.
     */
    public static byte[] getCMD_deviceEcho(byte echo) {
        byte[] cmd_code = new byte[32];
        int pos = 0;

        cmd_code[pos++] = (byte) 0xaa;
        cmd_code[pos++] = (byte) 0x55;
        cmd_code[pos++] = 0;
        cmd_code[pos++] = 1; // CMD
        cmd_code[pos++] = 6; // CMD_SUB
        cmd_code[pos++] = echo;

        cmd_code[2] = (byte) 3;

        cmd_code[pos++] = watchUtils.crc8(cmd_code, 3, cmd_code[2]);

        byte[] out_cmd = new byte[pos];
        System.arraycopy(cmd_code, 0, out_cmd, 0, pos);
        return out_cmd;
    }

    /**
     * Command 3, sub 1, no payload; getCMD_WatchExitSetting is the same with sub 2.
     */
    public static byte[] getCMD_WatchEntrySetting() {
        byte[] cmd_code = new byte[32];
        int pos = 0;
        cmd_code[pos++] = (byte) 0xaa;
        cmd_code[pos++] = (byte) 0x55;
        cmd_code[pos++] = 0;
        cmd_code[pos++] = 3; // CMD
        cmd_code[pos++] = 1; // CMD_SUB
        cmd_code[2] = (byte) 2;
        cmd_code[pos++] = watchUtils.crc8(cmd_code, 3, cmd_code[2]);
        byte[] out_cmd = new byte[pos];
        System.arraycopy(cmd_code, 0, out_cmd, 0, pos);
        return out_cmd;
    }

    /**
     * Command 2, sub 1 with payload 0; getCMD_WatchExitSettingPop sends the same pair with payload
     * 1.
     */
    public static byte[] getCMD_WatchEntrySettingPop() {
        byte[] cmd_code = new byte[32];
        int pos = 0;
        cmd_code[pos++] = (byte) 0xaa;
        cmd_code[pos++] = (byte) 0x55;
        cmd_code[pos++] = 3;    //size
        cmd_code[pos++] = 2;   //CMD
        cmd_code[pos++] = 1;   //CMD_SUB
        cmd_code[pos++] = 0;   //which screeen
        cmd_code[pos++] = watchUtils.crc8(cmd_code, 3, cmd_code[2]);
        byte[] out_cmd = new byte[pos];
        System.arraycopy(cmd_code, 0, out_cmd, 0, pos);
        return out_cmd;
    }

    /**
     * Returns the whole 32-byte buffer rather than a trimmed copy, so bytes 9 to 31 are zero. The
     * last written byte, 0x5A, is a constant; it equals 0x04 + 0x05 + 0x01 + 0x50 + 0x00, the
     * additive sum makeCrc would give over bytes 3 to 7.
     */
    public static byte[] getCMD_runDemo() {
        byte[] cmd_code = new byte[32];
        int pos = 0;
        cmd_code[pos++] = (byte) 0xaa;
        cmd_code[pos++] = (byte) 0x55;
        cmd_code[pos++] = 0x05;        //  size
        cmd_code[pos++] = 0x04;        //  CMD
        cmd_code[pos++] = 0x05;        //  CMD_SUB

        cmd_code[pos++] = 0x01;          // motion type
        cmd_code[pos++] = 0x50;          // speed
        cmd_code[pos++] = 0x00;          // motion direction
        cmd_code[pos++] = 0x5A;          // chk sum

        return cmd_code;

    }

    /**
     * dir true sends 0x00 and false sends 0x01 as the direction byte, followed by speed and a zero
     * byte. Size 5 yields a 9-byte frame under command 4, sub 5.
     */
    public static byte[] getCMD_runWatch(byte speed, boolean dir) {
        byte[] cmd_code = new byte[32];
        int pos = 0;
        cmd_code[pos++] = (byte) 0xaa;
        cmd_code[pos++] = (byte) 0x55;
        cmd_code[pos++] = 0;
        cmd_code[pos++] = 0x04;        //  CMD
        cmd_code[pos++] = 0x05;        //  CMD_SUB

        if (dir) {
            cmd_code[pos++] = 0x00;          // motion direction CCW
        } else {
            cmd_code[pos++] = 0x01;          // motion direction CW
        }
        cmd_code[pos++] = speed;
        cmd_code[pos++] = 0x00;          // position pointer

        // Add crc
        cmd_code[2] = (byte) 5;

        cmd_code[pos++] = watchUtils.crc8(cmd_code, 3, cmd_code[2]);

        byte[] out_cmd = new byte[pos];
        System.arraycopy(cmd_code, 0, out_cmd, 0, pos);
        return out_cmd;
    }

    // CMD = 4  CMD_SUB = 6
    public static byte[] getCMD_runSportWatch(byte speed, boolean dir) {
        // Same payload as getCMD_runWatch (direction, then speed, then a zero byte), so both
        // frames are 9 bytes and differ only in the sub-command and check bytes.
        byte[] cmd_code = new byte[32];
        int pos = 0;
        cmd_code[pos++] = (byte) 0xaa;
        cmd_code[pos++] = (byte) 0x55;
        cmd_code[pos++] = 0;
        cmd_code[pos++] = 0x04;        //  CMD
        cmd_code[pos++] = 0x06;        //  CMD_SUB

        if (dir) {
            cmd_code[pos++] = 0x00;          // motion direction CCW
        } else {
            cmd_code[pos++] = 0x01;          // motion direction CW
        }
        cmd_code[pos++] = speed;
        cmd_code[pos++] = 0x00;          // position pointer

        // Add crc
        cmd_code[2] = (byte) 5;
        cmd_code[pos++] = watchUtils.crc8(cmd_code, 3, cmd_code[2]);

        byte[] out_cmd = new byte[pos];
        System.arraycopy(cmd_code, 0, out_cmd, 0, pos);
        return out_cmd;
    }

    /**
     * Three payload bytes in the order hour, minute, second, under command 3, sub 4; size 5 gives
     * 9 bytes. Values are sent unchecked, so any range check is the caller's job.
     */
    public static byte[] getCMD_setWatchTime(byte hour, byte minute, byte sec) {
        byte[] cmd_code = new byte[32];
        int pos = 0;
        cmd_code[pos++] = (byte) 0xaa;
        cmd_code[pos++] = (byte) 0x55;
        cmd_code[pos++] = 0;
        cmd_code[pos++] = 3; // CMD
        cmd_code[pos++] = 4; // CMD_SUB
        cmd_code[pos++] = hour;
        cmd_code[pos++] = minute;
        cmd_code[pos++] = sec;
        cmd_code[2] = (byte) 5;
        cmd_code[pos++] = watchUtils.crc8(cmd_code, 3, cmd_code[2]);
        byte[] out_cmd = new byte[pos];
        System.arraycopy(cmd_code, 0, out_cmd, 0, pos);
        return out_cmd;

    }

    /**
     * Same hour, minute, second order as getCMD_setWatchTime, but under command 2, sub 3, with the
     * size written first.
     */
    public static byte[] getCMD_setWatchTimePop(byte hour, byte minute, byte sec) {
        byte[] cmd_code = new byte[32];
        int pos = 0;
        cmd_code[pos++] = (byte) 0xaa;
        cmd_code[pos++] = (byte) 0x55;
        cmd_code[pos++] = 5;  //size
        cmd_code[pos++] = 2;  //CMD
        cmd_code[pos++] = 3;  //CMD_SUB
        cmd_code[pos++] = hour;//h
        cmd_code[pos++] = minute;//m
        cmd_code[pos++] = sec;//s
        cmd_code[pos++] = watchUtils.crc8(cmd_code, 3, cmd_code[2]);
        byte[] out_cmd = new byte[pos];
        System.arraycopy(cmd_code, 0, out_cmd, 0, pos);
        return out_cmd;
    }

    /**
     * Size 7 covers command, sub and five payload bytes. The two bytes after the sub-command are
     * written as 0, then come month, day and week, with week cut from int to its low byte.
     */
    public static byte[] getCMD_setWatchDate(int year, byte month, byte day, int week) {
        byte[] cmd_code = new byte[32];
        int pos = 0;
        cmd_code[pos++] = (byte) 0xaa;
        cmd_code[pos++] = (byte) 0x55;
        cmd_code[pos++] = 0;
        cmd_code[pos++] = 4; // CMD
        cmd_code[pos++] = 4; // CMD_SUB
        cmd_code[pos++] = 0;//year
        cmd_code[pos++] = 0;
        cmd_code[pos++] = month;
        cmd_code[pos++] = day;
        cmd_code[pos++] = (byte) week;
        cmd_code[2] = (byte) 7;
        cmd_code[pos++] = watchUtils.crc8(cmd_code, 3, cmd_code[2]);
        byte[] out_cmd = new byte[pos];
        System.arraycopy(cmd_code, 0, out_cmd, 0, pos);
        return out_cmd;
    }

    /**
     * Splits year into year / 100 and year % 100, so 3456 gives 34 and 56. The hundreds part is
     * cast to a byte, so from 25600 upward it wraps; size 7 is written first.
     */
    public static byte[] getCMD_setWatchDatePop(int year, byte month, byte day, int week) {
        byte[] cmd_code = new byte[32];
        int pos = 0;
        cmd_code[pos++] = (byte) 0xaa;
        cmd_code[pos++] = (byte) 0x55;
        cmd_code[pos++] = 7;      //size
        cmd_code[pos++] = 2;      //CMD
        cmd_code[pos++] = 4;      //CMD_SUB

        cmd_code[pos++] = (byte) (year / 100);//year
        cmd_code[pos++] = (byte) (year % 100);
        cmd_code[pos++] = month;
        cmd_code[pos++] = day;
        cmd_code[pos++] = (byte) week;
        cmd_code[pos++] = watchUtils.crc8(cmd_code, 3, cmd_code[2]);
        byte[] out_cmd = new byte[pos];
        System.arraycopy(cmd_code, 0, out_cmd, 0, pos);
        return out_cmd;
    }

    /**
     * Eight payload bytes: year / 100, year % 100, month, day, week, hour, minute, second. pos is
     * 13 after them, so the derived size is 10 and the frame is 14 bytes.
     */
    public static byte[] getCMD_setWatchDateTimePop(int year, byte month, byte day, int week,
                                                    byte hour, byte min, byte sec) {
        byte[] cmd_code = new byte[32];
        int pos = 0;
        cmd_code[pos++] = (byte) 0xaa;
        cmd_code[pos++] = (byte) 0x55;
        cmd_code[pos++] = 0x00;   //size
        cmd_code[pos++] = 0x02;   //CMD
        cmd_code[pos++] = 0x03;   //CMD_SUB
        cmd_code[pos++] = (byte) (year / 100);//year
        cmd_code[pos++] = (byte) (year % 100);
        cmd_code[pos++] = month;
        cmd_code[pos++] = day;

        cmd_code[pos++] = (byte) week;
        cmd_code[pos++] = hour;
        cmd_code[pos++] = min;
        cmd_code[pos++] = sec;

        // Derived from pos rather than written as a constant, so adding or removing a field above
        // updates both the size byte and the value passed to crc8.
        cmd_code[2] = (byte) (pos - 3);
        cmd_code[pos++] = watchUtils.crc8(cmd_code, 3, cmd_code[2]);

        byte[] out_cmd = new byte[pos];
        System.arraycopy(cmd_code, 0, out_cmd, 0, pos);
        return out_cmd;
    }


    /**
     * Command 3, sub 2, no payload; six bytes.
     */
    public static byte[] getCMD_WatchExitSetting() {
        byte[] cmd_code = new byte[32];
        int pos = 0;
        cmd_code[pos++] = (byte) 0xaa;
        cmd_code[pos++] = (byte) 0x55;
        cmd_code[pos++] = 0;
        cmd_code[pos++] = 3;  //CMD
        cmd_code[pos++] = 2;  //CMD_SUB
        cmd_code[2] = (byte) 2;
        cmd_code[pos++] = watchUtils.crc8(cmd_code, 3, cmd_code[2]);
        byte[] out_cmd = new byte[pos];
        System.arraycopy(cmd_code, 0, out_cmd, 0, pos);
        return out_cmd;
    }

    /**
     * Same command 2, sub 1 as getCMD_WatchEntrySettingPop, with payload 1 instead of 0.
     */
    public static byte[] getCMD_WatchExitSettingPop() {
        byte[] cmd_code = new byte[32];
        int pos = 0;
        cmd_code[pos++] = (byte) 0xaa;
        cmd_code[pos++] = (byte) 0x55;
        cmd_code[pos++] = 0x03;  //size
        cmd_code[pos++] = 0x02;  //CMD
        cmd_code[pos++] = 0x01;  //CMD_SUB
        cmd_code[pos++] = 0x01;  //idx
        cmd_code[pos++] = watchUtils.crc8(cmd_code, 3, cmd_code[2]);
        byte[] out_cmd = new byte[pos];
        System.arraycopy(cmd_code, 0, out_cmd, 0, pos);
        return out_cmd;
    }

    /**
     * Two payload bytes, hour then minute, under command 3, sub 3; size 4 gives eight bytes.
     */
    public static byte[] getCMD_setWatchNeedles(byte hour, byte min) {
        byte[] cmd_code = new byte[32];
        int pos = 0;
        cmd_code[pos++] = (byte) 0xaa;
        cmd_code[pos++] = (byte) 0x55;

        cmd_code[pos++] = 0;      // size
        cmd_code[pos++] = 3;      // CMD
        cmd_code[pos++] = 3;      // CMD_SUB
        cmd_code[pos++] = hour;    // hour position;
        cmd_code[pos++] = min;    // minute position

        cmd_code[2] = (byte) 4;
        cmd_code[pos++] = watchUtils.crc8(cmd_code, 3, cmd_code[2]);

        byte[] out_cmd = new byte[pos];
        System.arraycopy(cmd_code, 0, out_cmd, 0, pos);
        return out_cmd;
    }

    /**
     * Four payload bytes in the order hour, min, h_pos, m_pos. Size 6 is patched over the
     * placeholder 0, giving 10 bytes under command 2, sub 2.
     */
    public static byte[] getCMD_setWatchNeedlesPop(byte hour, byte min, byte h_pos, byte m_pos) {
        byte[] cmd_code = new byte[32];
        int pos = 0;
        cmd_code[pos++] = (byte) 0xaa;
        cmd_code[pos++] = (byte) 0x55;

        cmd_code[pos++] = 0;       // size
        cmd_code[pos++] = 0x02;    // CMD
        cmd_code[pos++] = 0x02;    // CMD_SUB
        cmd_code[pos++] = hour;    // hour position;
        cmd_code[pos++] = min;     // minute position
        cmd_code[pos++] = h_pos;   // hour position;
        cmd_code[pos++] = m_pos;   // minute position

        cmd_code[2] = (byte) 6;
        cmd_code[pos++] = watchUtils.crc8(cmd_code, 3, cmd_code[2]);

        byte[] out_cmd = new byte[pos];
        System.arraycopy(cmd_code, 0, out_cmd, 0, pos);
        return out_cmd;
    }

    /**
     * Sends only the low 16 bits of pos_steps, low byte first: 300 (0x012C) becomes 0x2C 0x01, and
     * 70000 (0x11170) wraps to 0x70 0x11.
     */
    public static byte[] getCMD_setSportNeedles(int pos_steps) {
        byte[] cmd_code = new byte[32];
        int pos = 0;

        cmd_code[pos++] = (byte) 0xaa;
        cmd_code[pos++] = (byte) 0x55;

        cmd_code[pos++] = 0;     // size
        cmd_code[pos++] = 4;     // CMD
        cmd_code[pos++] = 3;     // CMD_SUB

        cmd_code[pos++] = (byte) (pos_steps & 0xFF);    //pos
        cmd_code[pos++] = (byte) ((pos_steps >> 8) & 0xFF);   //pos

        cmd_code[2] = (byte) 4;

        cmd_code[pos++] = watchUtils.crc8(cmd_code, 3, cmd_code[2]);
        byte[] out_cmd = new byte[pos];
        System.arraycopy(cmd_code, 0, out_cmd, 0, pos);
        return out_cmd;
    }

    /**
     * Same two-byte, low-byte-first encoding as getCMD_setSportNeedles, under command 2, sub 5,
     * with size 4 written first.
     */
    public static byte[] getCMD_setSportNeedlesPop(int pos_steps) {
        byte[] cmd_code = new byte[32];
        int pos = 0;

        cmd_code[pos++] = (byte) 0xaa;
        cmd_code[pos++] = (byte) 0x55;

        cmd_code[pos++] = 0x04;     // size
        cmd_code[pos++] = 0x02;     // CMD
        cmd_code[pos++] = 0x05;     // CMD_SUB

        cmd_code[pos++] = (byte) (pos_steps & 0xFF);    //pos
        cmd_code[pos++] = (byte) ((pos_steps >> 8) & 0xFF);   //pos

        cmd_code[pos++] = watchUtils.crc8(cmd_code, 3, cmd_code[2]);

        byte[] out_cmd = new byte[pos];
        System.arraycopy(cmd_code, 0, out_cmd, 0, pos);

        return out_cmd;
    }

    /**
     * Command 6, sub 2, no payload; six bytes.
     */
    public static byte[] getCMD_clearAlarm() {
        byte[] cmd_code = new byte[32];
        int pos = 0;

        cmd_code[pos++] = (byte) 0xaa;
        cmd_code[pos++] = (byte) 0x55;

        cmd_code[pos++] = 0;     // size
        cmd_code[pos++] = 6;     // CMD
        cmd_code[pos++] = 2;     // CMD_SUB


        cmd_code[2] = (byte) 2;

        cmd_code[pos++] = watchUtils.crc8(cmd_code, 3, cmd_code[2]);
        byte[] out_cmd = new byte[pos];
        System.arraycopy(cmd_code, 0, out_cmd, 0, pos);
        return out_cmd;
    }

    /**
     * Produces the same bytes as getCMD_setAlarmPop(idx, 0, 0, 0): command 3, sub 1, idx, then
     * three zeros. idx is cut to its low byte; size 6 gives 10 bytes.
     */
    public static byte[] getCMD_clearAlarmPop(int idx) {
        byte[] cmd_code = new byte[32];
        int pos = 0;
        cmd_code[pos++] = (byte) 0xaa;
        cmd_code[pos++] = (byte) 0x55;

        cmd_code[pos++] = (byte) 0x06;    //size
        cmd_code[pos++] = (byte) 0x03;    //cmd
        cmd_code[pos++] = (byte) 0x01;    //subcmd
        cmd_code[pos++] = (byte) idx;    //idx
        cmd_code[pos++] = (byte) 0x0;
        cmd_code[pos++] = (byte) 0x0;
        cmd_code[pos++] = (byte) 0x0;
        cmd_code[pos++] = watchUtils.crc8(cmd_code, 3, cmd_code[2]);

        byte[] out_cmd = new byte[pos];
        System.arraycopy(cmd_code, 0, out_cmd, 0, pos);
        return out_cmd;
    }

    /**
     * Builds exactly the bytes of getCMD_getAlarmPop for the same idx: command 3, sub 2, idx, 7
     * bytes.
     */
    public static byte[] getAlarmPop(int idx) {
        byte[] cmd_code = new byte[32];
        int pos = 0;
        cmd_code[pos++] = (byte) 0xaa;
        cmd_code[pos++] = (byte) 0x55;

        cmd_code[pos++] = (byte) 0x03;    //size
        cmd_code[pos++] = (byte) 0x03;    //cmd
        cmd_code[pos++] = (byte) 0x02;    //subcmd
        cmd_code[pos++] = (byte) idx;    //idx
        cmd_code[pos++] = watchUtils.crc8(cmd_code, 3, cmd_code[2]);

        byte[] out_cmd = new byte[pos];
        System.arraycopy(cmd_code, 0, out_cmd, 0, pos);
        return out_cmd;
    }

    /**
     * Command 6, sub 3, no payload; six bytes.
     */
    public static byte[] getCMD_exitAlarmSetting() {
        byte[] cmd_code = new byte[32];
        int pos = 0;

        cmd_code[pos++] = (byte) 0xaa;
        cmd_code[pos++] = (byte) 0x55;

        cmd_code[pos++] = 0;     // size
        cmd_code[pos++] = 0x06;  // CMD
        cmd_code[pos++] = 0x03;  // CMD_SUB

        cmd_code[2] = (byte) 2;

        cmd_code[pos++] = watchUtils.crc8(cmd_code, 3, cmd_code[2]);
        byte[] out_cmd = new byte[pos];
        System.arraycopy(cmd_code, 0, out_cmd, 0, pos);
        return out_cmd;
    }

    /**
     * Payload order is idx, b, h, m, each cut to its low byte. getCMD_setAlarmPop uses idx, h, m,
     * b instead, so moving a call from one to the other changes where b lands. Size 6 gives 10
     * bytes.
     */
    public static byte[] getCMD_setAlarm(int idx, int b, int h, int m) {//battery alarm style hour minute
        byte[] cmd_code = new byte[32];
        int pos = 0;

        cmd_code[pos++] = (byte) 0xaa;
        cmd_code[pos++] = (byte) 0x55;
        cmd_code[pos++] = (byte) 0x0;
        cmd_code[pos++] = (byte) 0x06;
        cmd_code[pos++] = (byte) 0x01;
        cmd_code[pos++] = (byte) idx;
        cmd_code[pos++] = (byte) b;
        cmd_code[pos++] = (byte) h;
        cmd_code[pos++] = (byte) m;

        cmd_code[2] = (byte) 6;
        cmd_code[pos++] = watchUtils.crc8(cmd_code, 3, cmd_code[2]);
        byte[] out_cmd = new byte[pos];
        System.arraycopy(cmd_code, 0, out_cmd, 0, pos);
        return out_cmd;
    }

    /**
     * Puts b last, after h and m, unlike getCMD_setAlarm; size 6 is written first, under command
     * 3, sub 1.
     */
    public static byte[] getCMD_setAlarmPop(int idx, int b, int h, int m) {//battery alarm style hour minute
        byte[] cmd_code = new byte[32];
        int pos = 0;
        cmd_code[pos++] = (byte) 0xaa;
        cmd_code[pos++] = (byte) 0x55;

        cmd_code[pos++] = (byte) 0x06;
        cmd_code[pos++] = (byte) 0x03;
        cmd_code[pos++] = (byte) 0x01;
        cmd_code[pos++] = (byte) idx;
        cmd_code[pos++] = (byte) h;
        cmd_code[pos++] = (byte) m;
        cmd_code[pos++] = (byte) b;

        cmd_code[pos++] = watchUtils.crc8(cmd_code, 3, cmd_code[2]);

        byte[] out_cmd = new byte[pos];
        System.arraycopy(cmd_code, 0, out_cmd, 0, pos);
        return out_cmd;
    }

    /**
     * Same bytes as getAlarmPop for the same idx.
     */
    public static byte[] getCMD_getAlarmPop(int idx) {
        byte[] cmd_code = new byte[32];
        int pos = 0;
        cmd_code[pos++] = (byte) 0xaa;
        cmd_code[pos++] = (byte) 0x55;

        cmd_code[pos++] = (byte) 0x03;    //size
        cmd_code[pos++] = (byte) 0x03;    //cmd
        cmd_code[pos++] = (byte) 0x02;    //subcmd
        cmd_code[pos++] = (byte) idx;    //idx
        cmd_code[pos++] = watchUtils.crc8(cmd_code, 3, cmd_code[2]);

        byte[] out_cmd = new byte[pos];
        System.arraycopy(cmd_code, 0, out_cmd, 0, pos);
        return out_cmd;
    }

    /**
     * Command 6, sub 5, no payload; getCMD_exitEvent is the same with sub 6.
     */
    public static byte[] getCMD_clearEvent() {
        byte[] cmd_code = new byte[32];
        int pos = 0;

        cmd_code[pos++] = (byte) 0xaa;
        cmd_code[pos++] = (byte) 0x55;

        cmd_code[pos++] = 0; // size
        cmd_code[pos++] = (byte) 0x06; // CMD
        cmd_code[pos++] = 0x05; // CMD_SUB
        cmd_code[2] = (byte) 2;
        cmd_code[pos++] = watchUtils.crc8(cmd_code, 3, cmd_code[2]);

        byte[] out_cmd = new byte[pos];
        System.arraycopy(cmd_code, 0, out_cmd, 0, pos);

        return out_cmd;
    }

    /**
     * Command 6, sub 6, no payload; six bytes.
     */
    public static byte[] getCMD_exitEvent() {
        byte[] cmd_code = new byte[32];
        int pos = 0;
        cmd_code[pos++] = (byte) 0xaa;
        cmd_code[pos++] = (byte) 0x55;
        cmd_code[pos++] = 0; // size
        cmd_code[pos++] = (byte) 0x06; // CMD
        cmd_code[pos++] = 0x06; // CMD_SUB
        cmd_code[2] = (byte) 2;
        cmd_code[pos++] = watchUtils.crc8(cmd_code, 3, cmd_code[2]);

        byte[] out_cmd = new byte[pos];
        System.arraycopy(cmd_code, 0, out_cmd, 0, pos);
        return out_cmd;
    }

    /**
     * Low byte of v: 0x1234 gives 0x34.
     */
    public static byte getShortLo(short v) {
        return (byte) (v & 0xff);
    }

    /**
     * v widens to int with sign extension, but the 0xff00 mask keeps only bits 8 to 15, so 0x1234
     * gives 0x12 and -1 gives 0xFF.
     */
    public static byte getShortHi(short v) {
        return (byte) ((v & 0xff00) >> 8);
    }

    /**
     * Payload is idx, the constant 1, two zero bytes, then month, day, hour and minute, each int
     * cut to its low byte. Size 10 gives a 14-byte frame under command 6, sub 4.
     */
    public static byte[] getCMD_setEvent(int idx, int year, int mon, int day, int hour, int min) {

        byte[] cmd_code = new byte[32];
        int pos = 0;
        cmd_code[pos++] = (byte) 0xaa;
        cmd_code[pos++] = (byte) 0x55;

        cmd_code[pos++] = 0;      // size
        cmd_code[pos++] = (byte) 0x06; // CMD
        cmd_code[pos++] = 0x04; // CMD_SUB

        cmd_code[pos++] = (byte) idx;     //idx
        cmd_code[pos++] = 0x01;    //state
        cmd_code[pos++] = 0;
        cmd_code[pos++] = 0;
        cmd_code[pos++] = (byte) mon;     //month
        cmd_code[pos++] = (byte) day;     //day
        cmd_code[pos++] = (byte) hour;     //hour
        cmd_code[pos++] = (byte) min;     //minute
        cmd_code[2] = (byte) 10;
        cmd_code[pos++] = watchUtils.crc8(cmd_code, 3, cmd_code[2]);

        byte[] out_cmd = new byte[pos];
        System.arraycopy(cmd_code, 0, out_cmd, 0, pos);
        return out_cmd;
    }

    /**
     * year % 100 keeps only the last two digits, so 1234 is sent as 34. Size 8 covers cmd,
     * subcmd, idx and the five date and time bytes.
     */
    public static byte[] getCMD_setEventPop(int idx, int year, int mon, int day, int hour, int min) {
        // Unlike getCMD_setEvent, there is no constant 1 byte and the year takes a single byte, so
        // the frame is 12 bytes under command 3, sub 3.
        byte[] cmd_code = new byte[32];

        int pos = 0;
        cmd_code[pos++] = (byte) 0xaa;
        cmd_code[pos++] = (byte) 0x55;

        cmd_code[pos++] = (byte) 0x08;//size
        cmd_code[pos++] = (byte) 0x03;//cmd
        cmd_code[pos++] = (byte) 0x03;//subcmd
        cmd_code[pos++] = (byte) idx;//idx
        cmd_code[pos++] = (byte) (year % 100);//year
        cmd_code[pos++] = (byte) mon;//month
        cmd_code[pos++] = (byte) day;//day
        cmd_code[pos++] = (byte) hour;//hour
        cmd_code[pos++] = (byte) min;//minute
        cmd_code[pos++] = watchUtils.crc8(cmd_code, 3, cmd_code[2]);

        byte[] out_cmd = new byte[pos];
        System.arraycopy(cmd_code, 0, out_cmd, 0, pos);
        return out_cmd;
    }

    /**
     * Command 3, sub 4 with idx; size 3 is patched over the placeholder, giving 7 bytes.
     */
    public static byte[] getCMD_getEventPop(int idx) {
        byte[] cmd_code = new byte[32];
        int pos = 0;
        cmd_code[pos++] = (byte) 0xaa;
        cmd_code[pos++] = (byte) 0x55;

        cmd_code[pos++] = 0;    //size
        cmd_code[pos++] = 0x03;    //cmd
        cmd_code[pos++] = 0x04;    //subcmd

        cmd_code[pos++] = (byte) idx;    //idx

        cmd_code[2] = (byte) 3;

        cmd_code[pos++] = watchUtils.crc8(cmd_code, 3, cmd_code[2]);

        byte[] out_cmd = new byte[pos];
        System.arraycopy(cmd_code, 0, out_cmd, 0, pos);
        return out_cmd;
    }

    /**
     * Command 5, sub 1 with the constant payload 3; 7 bytes.
     */
    public static byte[] getCMD_setVibrate() {
        byte[] cmd_code = new byte[32];
        int pos = 0;
        cmd_code[pos++] = (byte) 0xaa;
        cmd_code[pos++] = (byte) 0x55;
        cmd_code[pos++] = 0;
        cmd_code[pos++] = (byte) 0x05; // CMD
        cmd_code[pos++] = 0x01; // CMD_SUB
        cmd_code[pos++] = 0x03;
        cmd_code[2] = (byte) 3;
        cmd_code[pos++] = watchUtils.crc8(cmd_code, 3, cmd_code[2]);

        byte[] out_cmd = new byte[pos];
        System.arraycopy(cmd_code, 0, out_cmd, 0, pos);
        return out_cmd;
    }

    /**
     * Command 3, sub 5 with payload 3 and the size written first; 7 bytes.
     */
    public static byte[] getCMD_setVibratePop() {
        byte[] cmd_code = new byte[32];
        int pos = 0;
        cmd_code[pos++] = (byte) 0xaa;
        cmd_code[pos++] = (byte) 0x55;
        cmd_code[pos++] = 0x03;    //size
        cmd_code[pos++] = 0x03;    //cmd
        cmd_code[pos++] = 0x05;    // CMD_SUB
        cmd_code[pos++] = 0x03;    //onoff

        cmd_code[pos++] = watchUtils.crc8(cmd_code, 3, cmd_code[2]);

        byte[] out_cmd = new byte[pos];
        System.arraycopy(cmd_code, 0, out_cmd, 0, pos);
        return out_cmd;
    }

    /**
     * level is cut to its low byte. getCMD_stopCall is this frame with payload 0xEE, so a level of
     * 238 produces exactly the stop frame.
     */
    public static byte[] getCMD_inCall(int level) {
        byte[] cmd_code = new byte[32];
        int pos = 0;
        cmd_code[pos++] = (byte) 0xaa;
        cmd_code[pos++] = (byte) 0x55;

        cmd_code[pos++] = (byte) 0x00; //size
        cmd_code[pos++] = (byte) 0x05; //cmd
        cmd_code[pos++] = (byte) 0x05; //subcmd
        cmd_code[pos++] = (byte) level;

        cmd_code[2] = (byte) 3;

        cmd_code[pos++] = watchUtils.crc8(cmd_code, 3, cmd_code[2]);

        byte[] out_cmd = new byte[pos];
        System.arraycopy(cmd_code, 0, out_cmd, 0, pos);
        return out_cmd;
    }

    /**
     * Same command 5, sub 5 as getCMD_inCall, with the fixed payload 0xEE.
     */
    public static byte[] getCMD_stopCall() {
        byte[] cmd_code = new byte[32];
        int pos = 0;
        cmd_code[pos++] = (byte) 0xaa;
        cmd_code[pos++] = (byte) 0x55;

        cmd_code[pos++] = (byte) 0x00; //size
        cmd_code[pos++] = (byte) 0x05; //cmd
        cmd_code[pos++] = (byte) 0x05; //subcmd
        cmd_code[pos++] = (byte) 0xEE;

        cmd_code[2] = (byte) 3;

        cmd_code[pos++] = watchUtils.crc8(cmd_code, 3, cmd_code[2]);
        byte[] out_cmd = new byte[pos];
        System.arraycopy(cmd_code, 0, out_cmd, 0, pos);
        return out_cmd;
    }

    /**
     * flag's low byte is the only payload, under command 5, sub 3; 7 bytes.
     */
    public static byte[] getCMD_notifyPush(int flag) {
        byte[] cmd_code = new byte[32];
        int pos = 0;
        cmd_code[pos++] = (byte) 0xaa;
        cmd_code[pos++] = (byte) 0x55;

        cmd_code[pos++] = (byte) 0x00; //size
        cmd_code[pos++] = (byte) 0x05; //cmd
        cmd_code[pos++] = (byte) 0x03; //subcmd
        cmd_code[pos++] = (byte) flag;

        cmd_code[2] = (byte) 3;

        cmd_code[pos++] = watchUtils.crc8(cmd_code, 3, cmd_code[2]);

        byte[] out_cmd = new byte[pos];
        System.arraycopy(cmd_code, 0, out_cmd, 0, pos);
        return out_cmd;
    }

    /**
     * Little-endian token, as in getCMD_connectDevice but with sub 1: token 0x01020304 goes out as
     * 0x04 0x03 0x02 0x01.
     */
    public static byte[] getCMD_bindDevice(int token) {
        byte[] cmd_code = new byte[32];
        int pos = 0;

        cmd_code[pos++] = (byte) 0xaa;
        cmd_code[pos++] = (byte) 0x55;
        cmd_code[pos++] = 0;
        cmd_code[pos++] = 1; // CMD
        cmd_code[pos++] = 1; // CMD_SUB
        cmd_code[pos++] = (byte) (token & 0xFF);
        cmd_code[pos++] = (byte) ((token >> 8) & 0xFF);
        cmd_code[pos++] = (byte) ((token >> 16) & 0xFF);
        cmd_code[pos++] = (byte) ((token >> 24) & 0xFF);
        cmd_code[2] = (byte) 6;
        cmd_code[pos++] = watchUtils.crc8(cmd_code, 3, cmd_code[2]);
        byte[] out_cmd = new byte[pos];

        System.arraycopy(cmd_code, 0, out_cmd, 0, pos);
        return out_cmd;
    }

    /**
     * Same six bytes as getCMD_getStepsTarget.
     */
    public static byte[] getCMD_stepsOutput() {
        byte[] cmd_code = new byte[32];
        int pos = 0;

        cmd_code[pos++] = (byte) 0xaa;
        cmd_code[pos++] = (byte) 0x55;

        cmd_code[pos++] = 0;    // size
        cmd_code[pos++] = 2;   // CMD
        cmd_code[pos++] = 1;   // CMD_SUB

        cmd_code[2] = (byte) 2;

        cmd_code[pos++] = watchUtils.crc8(cmd_code, 3, cmd_code[2]);
        byte[] out_cmd = new byte[pos];
        System.arraycopy(cmd_code, 0, out_cmd, 0, pos);
        return out_cmd;
    }

    public static byte[] getCMD_stepsOutputPop() {
        byte[] cmd_code = new byte[32];
        // Logs a debug line on every call before building the frame.
        Log.d("UikiWatchManager", "getCMD_stepsOutputPop");
        int pos = 0;
        cmd_code[pos++] = (byte) 0xaa;
        cmd_code[pos++] = (byte) 0x55;

        // Size 2, command 2, sub 6 and no payload, so the check byte follows the sub-command
        // directly; 6 bytes.
        cmd_code[pos++] = 0x02;    // size
        cmd_code[pos++] = 0x02;    // CMD
        cmd_code[pos++] = 0x06;    // CMD_SUB
        cmd_code[pos++] = watchUtils.crc8(cmd_code, 3, cmd_code[2]);

        byte[] out_cmd = new byte[pos];
        System.arraycopy(cmd_code, 0, out_cmd, 0, pos);

        return out_cmd;
    }

    /**
     * Command 2, sub 5, no payload; six bytes.
     */
    public static byte[] getCMD_historyDataOutput() {
        byte[] cmd_code = new byte[32];
        int pos = 0;
        cmd_code[pos++] = (byte) 0xaa;
        cmd_code[pos++] = (byte) 0x55;
        cmd_code[pos++] = (byte) 0x00;
        cmd_code[pos++] = (byte) 0x02;
        cmd_code[pos++] = (byte) 0x05;

        cmd_code[2] = (byte) 2;
        cmd_code[pos++] = watchUtils.crc8(cmd_code, 3, cmd_code[2]);

        byte[] out_cmd = new byte[pos];
        System.arraycopy(cmd_code, 0, out_cmd, 0, pos);

        return out_cmd;
    }

    /**
     * Command 3, sub 6, size written first, no payload; six bytes.
     */
    public static byte[] getCMD_historyDataOutputPop() {
        byte[] cmd_code = new byte[32];
        int pos = 0;
        cmd_code[pos++] = (byte) 0xaa;
        cmd_code[pos++] = (byte) 0x55;
        cmd_code[pos++] = (byte) 0x02;
        cmd_code[pos++] = (byte) 0x03;
        cmd_code[pos++] = (byte) 0x06;

        cmd_code[pos++] = watchUtils.crc8(cmd_code, 3, cmd_code[2]);

        byte[] out_cmd = new byte[pos];
        System.arraycopy(cmd_code, 0, out_cmd, 0, pos);

        return out_cmd;
    }

    /**
     * info's low byte under command 1, sub 4; 7 bytes.
     */
    public static byte[] getCMD_historyDebug(int info) {
        byte[] cmd_code = new byte[32];
        int pos = 0;
        cmd_code[pos++] = (byte) 0xaa;
        cmd_code[pos++] = (byte) 0x55;
        cmd_code[pos++] = (byte) 0x00;
        cmd_code[pos++] = (byte) 0x01;
        cmd_code[pos++] = (byte) 0x04;
        cmd_code[pos++] = (byte) info;

        cmd_code[2] = (byte) 3;
        cmd_code[pos++] = watchUtils.crc8(cmd_code, 3, cmd_code[2]);

        byte[] out_cmd = new byte[pos];
        System.arraycopy(cmd_code, 0, out_cmd, 0, pos);

        return out_cmd;
    }

    /**
     * Command 5, sub 2, no payload; getCMD_exitClick is the same with sub 3.
     */
    public static byte[] getCMD_entryClick() {
        byte[] cmd_code = new byte[32];
        int pos = 0;
        cmd_code[pos++] = (byte) 0xaa;
        cmd_code[pos++] = (byte) 0x55;
        cmd_code[pos++] = (byte) 0x00;
        cmd_code[pos++] = (byte) 0x05;
        cmd_code[pos++] = (byte) 0x02;

        cmd_code[2] = (byte) 2;
        cmd_code[pos++] = watchUtils.crc8(cmd_code, 3, cmd_code[2]);

        byte[] out_cmd = new byte[pos];
        System.arraycopy(cmd_code, 0, out_cmd, 0, pos);

        return out_cmd;
    }

    /**
     * Command 4, sub 6 with payload 1; getCMD_exitClickPop sends payload 2 under the same pair.
     */
    public static byte[] getCMD_entryClickPop() {
        byte[] cmd_code = new byte[32];
        int pos = 0;
        cmd_code[pos++] = (byte) 0xaa;
        cmd_code[pos++] = (byte) 0x55;
        cmd_code[pos++] = (byte) 0x03;
        cmd_code[pos++] = (byte) 0x04;
        cmd_code[pos++] = (byte) 0x06;
        cmd_code[pos++] = (byte) 0x01;

        cmd_code[pos++] = watchUtils.crc8(cmd_code, 3, cmd_code[2]);

        byte[] out_cmd = new byte[pos];
        System.arraycopy(cmd_code, 0, out_cmd, 0, pos);

        return out_cmd;
    }

    /**
     * Command 5, sub 3, no payload; six bytes.
     */
    public static byte[] getCMD_exitClick() {
        byte[] cmd_code = new byte[32];
        int pos = 0;
        cmd_code[pos++] = (byte) 0xaa;
        cmd_code[pos++] = (byte) 0x55;
        cmd_code[pos++] = (byte) 0x00;
        cmd_code[pos++] = (byte) 0x05;
        cmd_code[pos++] = (byte) 0x03;

        cmd_code[2] = (byte) 2;
        cmd_code[pos++] = watchUtils.crc8(cmd_code, 3, cmd_code[2]);

        byte[] out_cmd = new byte[pos];
        System.arraycopy(cmd_code, 0, out_cmd, 0, pos);

        return out_cmd;
    }

    /**
     * Same command 4, sub 6 as getCMD_entryClickPop, with payload 2; 7 bytes.
     */
    public static byte[] getCMD_exitClickPop() {
        byte[] cmd_code = new byte[32];
        int pos = 0;
        cmd_code[pos++] = (byte) 0xaa;
        cmd_code[pos++] = (byte) 0x55;
        cmd_code[pos++] = (byte) 0x03;
        cmd_code[pos++] = (byte) 0x04;
        cmd_code[pos++] = (byte) 0x06;
        cmd_code[pos++] = (byte) 0x02;

        cmd_code[pos++] = watchUtils.crc8(cmd_code, 3, cmd_code[2]);

        byte[] out_cmd = new byte[pos];
        System.arraycopy(cmd_code, 0, out_cmd, 0, pos);

        return out_cmd;
    }


}
