/*
 * Helpers for the byte work of the key derivation and BLE sending: four methods combine a 4-byte
 * group with one key byte by AND, OR, XOR or unsigned addition, and splitPacket cuts a payload
 * into 20-byte pieces queued in send order.
 */
package ble.petrel.hikvision.com.hikbleopendoorsdk.bluetooth;

import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Queue;

public class CalculateUtils {
    //手机取0~19个字节
    private static final int BLE_MAX_LENGTH = 20;

    /**
     * The output is a new 4-byte array in each of these four methods; the input must be at most 4
     * bytes, and shorter input leaves the remaining output bytes zero.
     */
    public static byte[] and(byte[] dataByte,byte aesByte) {
        byte[] b=new byte[4];
        for (int i=0;i<dataByte.length;i++){
            b[i]= (byte) (dataByte[i]&aesByte);
        }
        return b;
    }
    public static byte[] or(byte[] dataByte,byte aesByte) {
        byte[] b=new byte[4];
        for (int i=0;i<dataByte.length;i++){
            b[i]= (byte) (dataByte[i]|aesByte);
        }
        return b;
    }
    public static byte[] xor(byte[] dataByte,byte aesByte) {
        byte[] b=new byte[4];
        for (int i=0;i<dataByte.length;i++){
            b[i]= (byte) (dataByte[i]^aesByte);
        }
        return b;
    }
    public static byte[] plus(byte[] dataByte,byte aesByte) {

        byte[] b=new byte[4];
        for (int i=0;i<dataByte.length;i++){
            // Both bytes are read as unsigned 0..255 and summed modulo 0xFF, e.g. 200 + 100 = 300
            // gives 45.
            int k=aesByte<0?aesByte+256:aesByte;
            int v=dataByte[i]<0?dataByte[i]+256:dataByte[i];
            b[i]= (byte) ((v+k)%0xFF);
        }
        return b;
    }




    /**
     * 切包
     */
    public static Queue<byte[]> splitPacket(byte[] sendData) {
        int length = sendData.length;
        // An empty payload yields null, not an empty queue.
        if (length == 0) {
            return null;
        }
        int max = BLE_MAX_LENGTH; //发送的最大长度
        // Ceiling division: 45 bytes gives 44 / 20 + 1 = 3 pieces of 20, 20 and 5 bytes, while 40
        // bytes gives exactly 2.
        int num = (length - 1) / max + 1; //需要发送的次数

        //保存分段数据的集合
        Queue<byte[]> queue = new ArrayDeque<byte[]>();

        //分包
        for (int i = 0; i < num; i++) {
            byte[] temp;
            if (i != num - 1) { //不是最后一次
                temp = Arrays.copyOfRange(sendData, i * max, (i + 1) * max);
            } else {
                temp = Arrays.copyOfRange(sendData, i * max, sendData.length);
            }
            queue.add(temp);
        }
        return queue;
    }
}
