/*
 * Builds a fixed 60-byte touch-up message whose content depends only on firstKey. It holds the
 * short 2 at bytes 10 and 11 and, when firstKey is 1, the shorts 1 and 330 at bytes 28 to 31;
 * every other byte is zero. Only getPosition uses the coordinates, packing each low byte first in
 * two bytes.
 */
package com.fennoro.util;

public final class stuMouseUp {

    private final int max  = 60;

    private final byte type = 6;

    private final byte which        = 0;
    private final byte button       = 1;
    private final byte state        = 0;
    private final int xx, yy;
    private final int first;
    //构造函数
    public stuMouseUp(int x,int y,int firstKey)//点坐标
    {
        xx          = x;
        yy          = y;
        first = firstKey;
    }

    //数据总长度
    public int length(){
        // Returns 60 whether or not getMessage has run, unlike the other message classes, which
        // report 0 until then.
        return max;
    }

    public byte[] getType() {
        return new byte[]{6};
    }

    public byte[] getWhich() {
        return new byte[]{0};
    }

    public byte[] getButton() {
        return new byte[]{1};
    }

    public byte[] getState() {
        return new byte[]{0};
    }

    public byte[] getPosition() {
        return new byte[]{(byte)(xx & 0xff), (byte)((xx >> 8) & 0xff),(byte)(yy & 0xff),(byte)((yy >> 8) & 0xff)};
    }

    //合并get函数
    public byte[] getMessage(){
        byte[] data = new byte[max];

        for(int i=0;i<max;i++) data[i] = 0;

        // Offset 10 puts the code short at bytes 10 and 11, two bytes after the offset where the
        // other message classes start their type fields.
        int pos     = 10;					//偏移量

        short code1 = 2;

        byte[] codebyte3 = short2Byte(code1);
        System.arraycopy(codebyte3, 0, data, pos, codebyte3.length);
        pos += codebyte3.length;

        // Jumps to 28 regardless of where the first write ended, so bytes 12 to 27 stay zero.
        pos = 28;
        if(first == 1) {
            byte[] typecode = short2Byte((short)1);
            System.arraycopy(typecode, 0, data, pos, typecode.length);			pos += typecode.length;

            // 330 is written big-endian as 0x01 then 0x4A, the same code the touch-down message
            // writes in its first-press record.
            byte[] typec7 = short2Byte((short)330);
            System.arraycopy(typec7, 0, data, pos, typec7.length);			pos += typec7.length;
        }

        return data;
    }

    static byte[] short2Byte(short s){
        byte[] buf = new byte[2];

        buf[0] = (byte) (s >> 8);
        buf[1] = (byte) s;

        return buf;
    }

    public static byte[] int2Byte(int v){
        byte[] buf = new byte[4];
        buf[0] = (byte) (v >> 24);
        buf[1] = (byte) (v >> 16);
        buf[2] = (byte) (v >> 8);
        buf[3] = (byte) v;
        return buf;
    }
}
