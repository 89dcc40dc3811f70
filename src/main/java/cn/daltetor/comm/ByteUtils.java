package cn.daltetor.comm;

/**
 * Reads integers out of packets: Be = big-endian, Le = little-endian; Int is 4 bytes,
 * Short is 2 bytes read unsigned.
 */
public class ByteUtils {

    public static int byteToBeInt(byte[] b, int offset) {
        return (b[offset] & 0xff) << 24 | (b[offset + 1] & 0xff) << 16 | (b[offset + 2] & 0xff) << 8 | (b[offset + 3] & 0xff);
    }

    public static int byteToLeInt(byte[] b, int offset) {
        return (b[offset + 3] & 0xff) << 24 | (b[offset + 2] & 0xff) << 16 | (b[offset + 1] & 0xff) << 8 | (b[offset] & 0xff);
    }

    public static int byteToBeShort(byte[] b, int offset) {
        return (b[offset] & 0xff) << 8 | (b[offset + 1] & 0xff);
    }

    public static int byteToLeShort(byte[] b, int offset) {
        return (b[offset + 1] & 0xff) << 8 | (b[offset] & 0xff);
    }
}
