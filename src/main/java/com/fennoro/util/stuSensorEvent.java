/*
 * Packs three sensor readings and a split timestamp into a fixed 20-byte message. The constructor
 * takes the timestamp as one long: bits 32 to 47 become the short second, and the low 32 bits
 * become nanosecond, with the type and flag bytes stored alongside. getMessage writes the floats
 * low byte first but the integer time fields high byte first. byte2Float reads floats back in that
 * low-byte-first order.
 */
package com.fennoro.util;

public final class stuSensorEvent {
    private final int max = 20;
    private final float valueX,valueY,valueZ;
    private final int nanosecond;
    private final short second;
    private final byte type;
    private final byte flag;
    private int messageLength;

    //构造函数
    public stuSensorEvent(float valuex,float valuey,float valuez,long sec, byte eventType,byte eventFlag)
    {
        valueX = valuex;
        valueY = valuey;
        valueZ = valuez;

        // Example: sec = 0x0000000500000100 gives second 5 and nanosecond 256; bits 48 to 63 are
        // dropped.
        short mseconds = (short)((sec >> 32) & 0xffffL);
        second = mseconds;
        // The int cast keeps only the low 32 bits, so nanosecond is negative whenever bit 31 of
        // sec is set.
        nanosecond = (int) sec;
        type = eventType;
        flag = eventFlag;
    }

    //数据总长度
    public int length(){
        return messageLength;
    }

    public byte[] getMessage(){

        byte[] data = new byte[max];

        for(int i=0;i<max;i++) data[i] = 0;

        // Layout: x at 0 to 3, y at 4 to 7, z at 8 to 11, nanosecond at 12 to 15, flag at 16, type
        // at 17 and second at 18 to 19.
        int pos     = 0;					//偏移量

        //第1包 Down
        byte[] x = float2Byte(valueX);
        System.arraycopy(x, 0, data, pos, x.length);				pos += x.length;
        byte[] y = float2Byte(valueY);
        System.arraycopy(y, 0, data, pos, y.length);				pos += y.length;
        byte[] z = float2Byte(valueZ);
        System.arraycopy(z, 0, data, pos, z.length);				pos += z.length;

        byte[] time1 = int2Byte(nanosecond);
        System.arraycopy(time1, 0, data, pos, time1.length);			pos += time1.length;

        // time1 is reused as one-byte scratch after its four bytes have been copied, so
        // overwriting index 0 leaves the nanosecond field unchanged.
        time1[0] = flag;
        System.arraycopy(time1, 0, data, pos, 1);			           pos += 1;

        time1[0] = type;
        System.arraycopy(time1, 0, data, pos, 1);			            pos += 1;

        byte[] time2 = short2Byte(second);
        System.arraycopy(time2, 0, data, pos, time2.length);			 pos += time2.length;

        messageLength = max;//全部长度
        return data;
    }

    public int getMessageLength()
    {
        return messageLength;
    }

    static byte[] short2Byte(short s){
        byte[] buf = new byte[2];

        buf[0] = (byte) (s >> 8);
        buf[1] = (byte) s;

        return buf;
    }

    /**
     * Takes the IEEE-754 bits high byte first, then reverses them, so 1.0f (bits 0x3F800000) comes
     * out as {0x00, 0x00, 0x80, 0x3F}.
     */
    static byte[] float2Byte(float f) {
        int intBits = Float.floatToIntBits(f);
        byte[] intBit = new byte[4];
        for (int i = 0; i < 4; i++) {
            intBit[i] = (byte) (intBits >> (24 - i * 8));
        }
        byte[] reint = new byte[intBit.length];
        System.arraycopy(intBit, 0, reint, 0, intBit.length);
        int length = reint.length;
        for (int i = 0; i < length / 2; i++) {
            byte temp = reint[i];
            reint[i] = reint[length - i - 1];
            reint[length - i - 1] = temp;
        }
        return reint;
    }

    /**
     * Reads four bytes starting at index as a little-endian float, the inverse of float2Byte. Each
     * mask clears the sign-extended high bits left by the byte just added, and b must hold at
     * least index + 4 bytes.
     */
    public static float byte2Float(byte[] b, int index) {
        int l;
        l = b[index];
        l &= 0xff;
        l |= ((long) b[index + 1] << 8);
        l &= 0xffff;
        l |= ((long) b[index + 2] << 16);
        l &= 0xffffff;
        l |= ((long) b[index + 3] << 24);
        return Float.intBitsToFloat(l);
    }

    /**
     * Big-endian, used for the nanosecond field; this is the opposite byte order from the floats.
     */
    static byte[] int2Byte(int v){
        byte[] buf = new byte[4];
        buf[0] = (byte) (v >> 24);
        buf[1] = (byte) (v >> 16);
        buf[2] = (byte) (v >> 8);
        buf[3] = (byte) v;
        return buf;
    }

}
