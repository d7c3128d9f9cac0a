/*
 * Builds a variable-length big-endian touch-down message from the coordinates, point id and two
 * flags given to the constructor. getMessage lays out 20-byte records from offset 8: x under code
 * 53, y under 54, the constant 200 under 58 and the point id under 57, each using the type field
 * as the record type. A fifth record with type 0 and code 2 follows. When firstKey is 1, an extra
 * record of type 1, code 330 and value 1 is added. When complete is true, 20 zero bytes are
 * appended, giving 100, 120 or 140 bytes.
 */
package com.fennoro.util;

public final class stuMouseDown {

    /**
     * 140 is the largest possible length: 100 base bytes, plus 20 for the first-press record, plus
     * 20 when complete.
     */
    private final int max = 140;
    private short type        = 3;//事件类型
    private short code        = 1;//编码
    private int value         = 0;//状态值
    private int mk            = 1;//鼠标状态0x0001 按下 0x0002 松开

    private final  short code1      = 53;
    private final short code2      = 54;
    private final short code3      = 58;
    private final short code5      = 57;
    private final  short code6      = 2;
    private final  short code7      = 330;


    private final byte which       = 0;
    private final byte button      = 1;
    private final byte state       = 1;
    /**
     * getMessage writes the coordinates as full 4-byte words, but getPosition keeps only their low
     * 16 bits.
     */
    private final int xx, yy;

    private final int pointId;
    private final boolean msgComplete;
    private int messageLength = 0;
    /**
     * Only the value 1 adds the first-press record; any other value leaves it out.
     */
    private final int first;

    //构造函数
    public stuMouseDown(int x,int y,int id,boolean complete,int firstKey)
    {
        xx          = x;
        yy          = y;
        pointId     = id;
        msgComplete = complete;
        messageLength = 0;
        first = firstKey;
    }

    //数据总长度
    public int length(){
        return messageLength;
    }

    public short getType() {
        return type;
    }

    public void setType(short type) {
        this.type = type;
    }

    public short getCode() {
        return code;
    }

    public void setCode(short code) {
        this.code = code;
    }

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }

    public int getMk() {
        return mk;
    }

    public void setMk(int mk) {
        this.mk = mk;
    }

    public byte[] getWhich() {
        return new byte[]{0};
    }

    public byte[] getButton() {
        return new byte[]{1};
    }

    public byte[] getState() {
        return new byte[]{1};
    }

    public byte[] getPosition() {
        // Unlike getMessage, this packs x and y low byte first in two bytes each: x = 300 gives
        // 0x2C then 0x01, and values above 65535 lose their high bits.
        return new byte[]{(byte)(xx & 0xff), (byte)((xx >> 8) & 0xff),(byte)(yy & 0xff),(byte)((yy >> 8) & 0xff)};
    }

    //合并get函数
    public byte[] getMessage(){

        byte[] data = new byte[max];

        for(int i=0;i<max;i++) data[i] = 0;

        // Bytes 0 to 7 stay zero, and the records begin at 8, 28, 48, 68 and 88.
        int pos     = 8;					//偏移量

        //每条记录占20字节, 写完一条后跳到下一条的类型字段
        //第1包 Down
        byte[] typebyte = short2Byte(type);
        System.arraycopy(typebyte, 0, data, pos, typebyte.length);				pos += typebyte.length;//type

        byte[] codebyte = short2Byte(code1);
        System.arraycopy(codebyte, 0, data, pos, codebyte.length);				pos += codebyte.length;

        byte[] codei1byte = int2Byte(xx);
        System.arraycopy(codei1byte, 0, data, pos, codei1byte.length);		pos += codei1byte.length;
        // Skips the 12 unused bytes of the 20-byte record, moving pos from 16 to 28.
        pos += 12;

        byte[] typebyte1 = short2Byte(type);
        System.arraycopy(typebyte1, 0, data, pos, typebyte1.length);			pos += typebyte1.length;
        byte[] codebyte2 = short2Byte(code2);
        System.arraycopy(codebyte2, 0, data, pos, codebyte2.length);			pos += codebyte2.length;

        byte[] codei2byte = int2Byte(yy);
        System.arraycopy(codei2byte, 0, data, pos, codei2byte.length);		pos += codei2byte.length;
        pos += 12;
        //第二段
        byte[] typebyte3 = short2Byte(type);
        System.arraycopy(typebyte3, 0, data, pos, typebyte3.length);			pos += typebyte3.length;

        byte[] codebyte3 = short2Byte(code3);
        System.arraycopy(codebyte3, 0, data, pos, codebyte3.length);			pos += codebyte3.length;

        // The third record (code 58) carries the fixed value 200, not an input.
        byte[] codei3byte = int2Byte(200);
        System.arraycopy(codei3byte, 0, data, pos, codei3byte.length);		pos += codei3byte.length;
        pos += 12;

        byte[] typebyte5 = short2Byte(type);
        System.arraycopy(typebyte5, 0, data, pos, typebyte5.length);			pos += typebyte5.length;

        byte[] codebyte5 = short2Byte(code5);
        System.arraycopy(codebyte5, 0, data, pos, codebyte5.length);			pos += codebyte5.length;

        byte[] codei5byte = int2Byte(pointId);
        System.arraycopy(codei5byte, 0, data, pos, codei5byte.length);		pos += codei5byte.length;
        pos += 12;

        // The fifth record at offset 88 uses record type 0 instead of the type field, with code 2
        // and value 0, and ends at 96.
        byte[] typee = short2Byte((short)0);
        System.arraycopy(typee, 0, data, pos, typee.length);			pos += typee.length;

        byte[] codee1byte = short2Byte(code6);
        System.arraycopy(codee1byte, 0, data, pos, codee1byte.length);			pos += codee1byte.length;


        byte[] codef1byte = int2Byte(0);
        System.arraycopy(codef1byte, 0, data, pos, codef1byte.length);			pos += codef1byte.length;
        // Adding 4 leaves pos at 100, 8 bytes short of a full record. The first-press branch adds
        // those 8, so its record starts at 108, 20 bytes after the fifth record.
        pos += 4;

        //第1次down的状态包处理
        if(first == 1) {
            pos += 8;
            byte[] typecode = short2Byte((short)1);
            System.arraycopy(typecode, 0, data, pos, typecode.length);			pos += typecode.length;

            byte[] typec7 = short2Byte(code7);
            System.arraycopy(typec7, 0, data, pos, typec7.length);			pos += typec7.length;

            byte[] typee1 = int2Byte(1);
            System.arraycopy(typee1, 0, data, pos, typee1.length);			pos += typee1.length;
            // After the extra record fills 108 to 115, pos is 116, and this step moves it to 120.
            pos += 4;
        }

        //end
        messageLength = (msgComplete?pos + 20 : pos);

        byte[] data2 = new byte[messageLength];
        // Copies exactly messageLength bytes, so the returned array's length equals messageLength.
        System.arraycopy(data, 0, data2, 0, messageLength);

        return data2;
    }

    /**
     * Returns the same value as length(); it stays 0 until getMessage has run.
     */
    public int getMessageLength(){
        return messageLength;
    }

    static byte[] short2Byte(short s){
        byte[] buf = new byte[2];

        buf[0] = (byte) (s >> 8);
        buf[1] = (byte) s;

        return buf;
    }

    static byte[] int2Byte(int v){
        byte[] buf = new byte[4];
        buf[0] = (byte) (v >> 24);
        buf[1] = (byte) (v >> 16);
        buf[2] = (byte) (v >> 8);
        buf[3] = (byte) v;
        return buf;
    }
}
