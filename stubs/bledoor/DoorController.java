// Stand-in for a Bluetooth LE door controller (the card reader at a door); not the vendor's code.
package bledoor;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 蓝牙门禁控制器替身：广播名称和带随机数的广播包，收手机写来的开门帧，解密、核对卡号后开门并回复。
 * <ul>
 * <li>名称以 "KD8X" 开头为刷卡模式：帧 24 00 00 00 00 00 | 长度(2, 低位在前) | AES/ECB/PKCS5 密文 | 校验和 | 00，
 * 密钥由约定的原始密钥和广播包第 7-10 字节的随机数算出，明文为授权命令 + [卡号长度, 0, 卡号]。</li>
 * <li>名称以 "HIK-KD8X" 开头为虚拟卡（房号）模式：帧 24 00 00 | 16 字节 AES/ECB 密文 | 校验和，明文为 [长度, 房号]。</li>
 * </ul>
 * 回复 8 字节：24 00 00 00 00 00 | 结果 | 校验和。刷卡模式结果 0 开门、1 卡号无权限、2 数据错误；
 * 虚拟模式 3 开门、1 无权限、2 数据错误。每次连接只回复一次（回复后门禁断开前不再理会写入）。
 * 写入分包到达；以帧头开始的包重新开始一帧（手机会重发首包）。
 */
public class DoorController {
    public static final UUID SERVICE = UUID.fromString("f6ec37db-bda1-46ec-a43a-6d86de88561d");
    public static final UUID WRITE_CHARACTERISTIC = UUID.fromString("af20fbac-2518-4998-9af7-af42540731b3");
    public static final UUID NOTIFY_CHARACTERISTIC = UUID.fromString("af20fbac-2518-4998-9af7-af42540731b4");
    /** 通知开关描述符（Client Characteristic Configuration） */
    public static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    public static final int RESULT_OPENED = 0;
    public static final int RESULT_REFUSED = 1;
    public static final int RESULT_DATA_ERROR = 2;
    public static final int RESULT_VIRTUAL_OPENED = 3;

    private static final byte[] AUTH_COMMAND = {0x0B, 0x00, 0x00, 0x00};
    private static final byte[] AUTH_NAME = "HIKVISION".getBytes(StandardCharsets.US_ASCII);

    private final String mName;
    private final String mAddress;
    private final boolean mVirtual;
    /** 与手机约定的原始密钥（本版本全 0） */
    private final byte[] mOriginalKey = new byte[16];
    private final byte[] mRandom = new byte[4];
    private final Set<String> mAllowed = new HashSet<>();
    private final List<String> mOpenedBy = new ArrayList<>();
    private final List<Integer> mReplies = new ArrayList<>();
    private final ByteArrayOutputStream mFrame = new ByteArrayOutputStream();
    private boolean mReplied;

    /**
     * @param name    广播名称，如 "KD8X10312015"（刷卡）或 "HIK-KD8X1031"（虚拟卡）
     * @param address 蓝牙地址
     */
    public DoorController(String name, String address) {
        mName = name;
        mAddress = address;
        mVirtual = name.startsWith("HIK-KD8X");
        new SecureRandom().nextBytes(mRandom);
    }

    /** 授权一张卡（刷卡模式）或一个房号（虚拟模式）开这扇门 */
    public synchronized void allow(String cardOrHouseNo) {
        mAllowed.add(cardOrHouseNo);
    }

    public String getName() {
        return mName;
    }

    public String getAddress() {
        return mAddress;
    }

    /**
     * 广播包：flags，厂商数据（公司号 2 字节 + 4 字节随机数 + 2 字节型号），完整名称。随机数在第 7-10 字节。
     */
    public byte[] getScanRecord() {
        byte[] name = mName.getBytes(StandardCharsets.US_ASCII);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{0x02, 0x01, 0x06}, 0, 3);
        out.write(new byte[]{0x09, (byte) 0xFF, 0x00, 0x00}, 0, 4);
        out.write(mRandom, 0, 4);
        out.write(new byte[]{0x08, 0x58}, 0, 2);
        out.write(name.length + 1);
        out.write(0x09);
        out.write(name, 0, name.length);
        return out.toByteArray();
    }

    /** 手机连上：开始新的会话 */
    public synchronized void onConnected() {
        mFrame.reset();
        mReplied = false;
    }

    /**
     * 收到写入的一包
     *
     * @return 要通知给手机的回复；帧未收全或本次连接已回复过时为 null
     */
    public synchronized byte[] onWrite(byte[] packet) {
        if (mReplied || packet == null || packet.length == 0) {
            return null;
        }
        if (isFrameStart(packet)) {
            mFrame.reset();
        }
        mFrame.write(packet, 0, packet.length);
        byte[] frame = mFrame.toByteArray();
        int total = expectedLength(frame);
        if (total < 0 || frame.length < total) {
            return null;
        }
        mFrame.reset();
        int result = mVirtual ? handleVirtual(Arrays.copyOf(frame, total)) : handleCard(Arrays.copyOf(frame, total));
        mReplied = true;
        mReplies.add(result);
        return reply(result);
    }

    /** 开过门的卡号或房号，按先后 */
    public synchronized List<String> getOpenedBy() {
        return new ArrayList<>(mOpenedBy);
    }

    /** 回复过的结果码，按先后 */
    public synchronized List<Integer> getReplies() {
        return new ArrayList<>(mReplies);
    }

    private boolean isFrameStart(byte[] packet) {
        if (packet[0] != 0x24) {
            return false;
        }
        if (mVirtual) {
            return packet.length == 20 && packet[1] == 0 && packet[2] == 0;
        }
        return packet.length >= 8 && packet[1] == 0 && packet[2] == 0 && packet[3] == 0 && packet[4] == 0
                && packet[5] == 0;
    }

    private int expectedLength(byte[] frame) {
        if (mVirtual) {
            return 20;
        }
        if (frame.length < 8) {
            return -1;
        }
        int length = (frame[6] & 0xFF) | ((frame[7] & 0xFF) << 8);
        return 8 + length + 2;
    }

    private static boolean checksumOk(byte[] frame, int checksumIndex) {
        int sum = 0;
        for (int i = 0; i < checksumIndex; i++) {
            sum += frame[i] & 0xFF;
        }
        return (byte) (sum % 256) == frame[checksumIndex];
    }

    private int handleCard(byte[] frame) {
        if (!checksumOk(frame, frame.length - 2)) {
            return RESULT_DATA_ERROR;
        }
        byte[] plain = decrypt("AES/ECB/PKCS5Padding", sessionKey(), Arrays.copyOfRange(frame, 8, frame.length - 2));
        if (plain == null || plain.length < 26
                || !Arrays.equals(Arrays.copyOfRange(plain, 0, 4), AUTH_COMMAND)
                || !Arrays.equals(Arrays.copyOfRange(plain, 4, 4 + AUTH_NAME.length), AUTH_NAME)) {
            return RESULT_DATA_ERROR;
        }
        int length = plain[24] & 0xFF;
        if (26 + length > plain.length) {
            return RESULT_DATA_ERROR;
        }
        String card = new String(plain, 26, length, StandardCharsets.UTF_8);
        return open(card) ? RESULT_OPENED : RESULT_REFUSED;
    }

    private int handleVirtual(byte[] frame) {
        if (!checksumOk(frame, 19)) {
            return RESULT_DATA_ERROR;
        }
        byte[] plain = decrypt("AES/ECB/NoPadding", new byte[16], Arrays.copyOfRange(frame, 3, 19));
        if (plain == null) {
            return RESULT_DATA_ERROR;
        }
        int length = plain[0] & 0xFF;
        if (length == 0 || length > 15) {
            return RESULT_DATA_ERROR;
        }
        String houseNo = new String(plain, 1, length, StandardCharsets.UTF_8);
        return open(houseNo) ? RESULT_VIRTUAL_OPENED : RESULT_REFUSED;
    }

    private boolean open(String who) {
        if (!mAllowed.contains(who)) {
            return false;
        }
        mOpenedBy.add(who);
        return true;
    }

    /** 本次广播的会话密钥：原始密钥的四段分别与随机数四字节做与、或、异或、加(模 255) */
    private byte[] sessionKey() {
        byte[] key = new byte[16];
        for (int i = 0; i < 4; i++) {
            key[i] = (byte) (mOriginalKey[i] & mRandom[0]);
            key[i + 4] = (byte) (mOriginalKey[i + 4] | mRandom[1]);
            key[i + 8] = (byte) (mOriginalKey[i + 8] ^ mRandom[2]);
            key[i + 12] = (byte) (((mOriginalKey[i + 12] & 0xFF) + (mRandom[3] & 0xFF)) % 255);
        }
        return key;
    }

    private static byte[] decrypt(String transformation, byte[] key, byte[] data) {
        try {
            Cipher cipher = Cipher.getInstance(transformation);
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"));
            return cipher.doFinal(data);
        } catch (Exception e) {
            return null;
        }
    }

    private static byte[] reply(int result) {
        byte[] reply = {0x24, 0, 0, 0, 0, 0, (byte) result, 0};
        int sum = 0;
        for (int i = 0; i < 7; i++) {
            sum += reply[i] & 0xFF;
        }
        reply[7] = (byte) sum;
        return reply;
    }
}
