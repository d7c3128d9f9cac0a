/*
 * Builds the 40-byte key-up counterpart to stuKeyDown with the same big-endian layout. The record
 * at offset 8 holds the type, the key code, a zero state word and the end word. The record at 28
 * holds zeros and the end word. For the same type and code, only the state word differs from the
 * key-down message. messageLength becomes 40 on the first getMessage call and is 0 before it.
 */
package com.fennoro.util;

public final class stuKeyUp {

    private final int max = 40;
    private short type  = 1;//事件类型
    private short code  = 0;//编码
    private int value   = 1;//状态值
    private int mk      = 1;//鼠标状态0x0001 按下 0x0002 松开
    private int messageLength = 0;


    //构造函数
    public stuKeyUp()
    {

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

    //合并get函数
    public byte[] getMessage(){

        byte[] data = new byte[max];

        for(int i=0;i<max;i++) data[i] = 0;

        // Starting at offset 8 leaves an 8-byte zero header before the type short.
        int pos     = 8;					//偏移量

        // code4 is the release state word; it is 0 here, where the key-down message writes 1.
        int   code4 = 0;					//松开
        short code5 = 0;
        short code6 = 0;
        // The value of the framework attribute constant android.R.attr.cacheColorHint, written at
        // bytes 20 to 23 and again at 36 to 39.
        int   end   = android.R.attr.cacheColorHint;
        //第1包
        byte[] typebyte = short2Byte(type);
        System.arraycopy(typebyte, 0, data, pos, typebyte.length);				pos += typebyte.length;//type
        byte[] codebyte = short2Byte(code);
        System.arraycopy(codebyte, 0, data, pos, codebyte.length);				pos += codebyte.length;
        byte[] codebyte2 = int2Byte(code4);
        System.arraycopy(codebyte2, 0, data, pos, codebyte2.length);			pos += codebyte2.length;
        byte[] typebyte3 = int2Byte(end);
        System.arraycopy(typebyte3, 0, data, pos, typebyte3.length);
        //第二段
        pos = 28;
        byte[] codec5byte = short2Byte(code5);
        System.arraycopy(codec5byte, 0, data, pos, codec5byte.length);			pos += codec5byte.length;
        byte[] codee1byte = short2Byte(code6);
        System.arraycopy(codee1byte, 0, data, pos, codee1byte.length);			pos += codee1byte.length;
        byte[] codef1byte = int2Byte(0);
        System.arraycopy(codef1byte, 0, data, pos, codef1byte.length);			pos += codef1byte.length;
        byte[] codef2byte = int2Byte(end);
        System.arraycopy(codef2byte, 0, data, pos, codef2byte.length);
        messageLength = max;//全部长度
        return data;
    }

    /**
     * Writes the high byte first; for example, 330 gives {0x01, 0x4A}.
     */
    static byte[] short2Byte(short s){
        byte[] buf = new byte[2];

        buf[0] = (byte) (s >> 8);
        buf[1] = (byte) s;

        return buf;
    }

    /**
     * Writes the int high byte first; for example, -1 gives four 0xFF bytes.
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
