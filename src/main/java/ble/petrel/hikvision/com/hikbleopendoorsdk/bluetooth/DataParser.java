/*
 * Builds encrypted card-number command frames for the door device and derives the AES key they
 * use. A key is made from four 4-byte groups, each combined with one byte of a 4-byte input by
 * AND, OR, XOR and unsigned addition; generateAesKey does this on a copy of a 16-byte key,
 * generateAESKey on the fixed groups through CalculateUtils. createCommand pads the fixed 24-byte
 * prefix plus the card to 58 bytes, encrypts it with PKCS5 padding and frames it with an 8-byte
 * header, a checksum and a trailing byte. createCommandOther encrypts one unpadded 16-byte block
 * under a 3-byte header followed by a checksum.
 */
package ble.petrel.hikvision.com.hikbleopendoorsdk.bluetooth;

import android.util.Log;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

public class DataParser {
    /**
     * Base key meant for the originalKey parameter of generateAesKey, which works on a copy of it.
     */
    public static final byte[] ORIGINAL_KEY = {
            0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
            0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00
    };

    /**
     * 24-byte prefix copied to the front of every createCommand plaintext: a 4-byte command field,
     * a 12-byte name field and 8 zero bytes.
     */
    private static final byte[] AUTH_COMMAND_DATA = {
            0x0B, 0x00, 0x00, 0x00,     // 授权命令
            0x48, 0x49, 0x4B, 0x56, 0x49, 0x53, 0x49, 0x4F, 0x4E, 0x00, 0x00, 0x00,     // "HIKVISION" ASCII编码
            0x00, 0x00, 0x00, 0x00,
            0x00, 0x00, 0x00, 0x00
    };

    /**
     * The four FIXED_KEY groups become bytes 0-3, 4-7, 8-11 and 12-15 of the key generateAESKey
     * builds, combined with key[0] to key[3] in that order.
     */
    public static final byte[] FIXED_KEY_0_3 = {(byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00};

    public static final byte[] FIXED_KEY_4_7 = {(byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00};
    public static final byte[] FIXED_KEY_8_11 = {(byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00};
    public static final byte[] FIXED_KEY_12_15 = {(byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00};

    /**
     * Needs originalKey of at least 16 bytes and key of at least 4; each pass of i touches one
     * byte in every group, e.g. i = 1 updates bytes 1, 5, 9 and 13.
     */
    public static byte[] generateAesKey(byte[] originalKey, byte[] key) {
        byte[] result = Arrays.copyOf(originalKey, originalKey.length);
        for (int i = 0; i < 4; i++) {
            result[i] = (byte)(result[i] & key[0]);
            result[i + 4] = (byte)(result[i + 4] | key[1]);
            result[i + 8] = (byte)(result[i + 8] ^ key[2]);
            // Unsigned add modulo 0xFF, e.g. 0xC8 (200) plus 0x64 (100) gives 300 % 255 = 45.
            result[i + 12] = (byte)((unsignedInt(result[i + 12]) + unsignedInt(key[3])) % 0xFF);
        }
        return result;
    }

    /**
     * Same layout as generateAesKey but starting from the fixed groups; the 16-byte result is
     * assembled by copying each 4-byte group to offsets 0, 4, 8 and 12.
     */
    public static byte[] generateAESKey(byte [] key){
        byte[] a = CalculateUtils.and(FIXED_KEY_0_3,key[0]);
        byte[] b = CalculateUtils.or(FIXED_KEY_4_7,key[1]);
        byte[] c = CalculateUtils.xor(FIXED_KEY_8_11,key[2]);
        byte[] d = CalculateUtils.plus(FIXED_KEY_12_15,key[3]);

        byte[] generateAESKey = new byte[16];
        System.arraycopy(a,0,generateAESKey,0,4);
        System.arraycopy(b,0,generateAESKey,4,4);
        System.arraycopy(c,0,generateAESKey,8,4);
        System.arraycopy(d,0,generateAESKey,12,4);
        return generateAESKey;
    }

    /**
     * Reads a byte as 0..255, e.g. (byte) 0xC8 becomes 200 instead of -56.
     */
    private static int unsignedInt(byte b) {
        return b & 0xFF;
    }

    /**
     * 24-byte block: byte 0 is the name's char count plus 2 (9 + 2 = 11), bytes 1 to 3 are zero,
     * and the name's bytes start at offset 4.
     */
    private static byte[] data1Content() {
        byte[] data1Content = new byte[24];

        String str = "HIKVISION";
        byte[] strByte = str.getBytes();
        byte[] lengthByte = new byte[]{(byte) (str.length() + 2), (byte) 0};
        byte[] featureByte = new byte[]{(byte) 0, (byte) 0};
        System.arraycopy(lengthByte, 0, data1Content, 0, 2);
        System.arraycopy(featureByte, 0, data1Content, 2, 2);
        System.arraycopy(strByte, 0, data1Content, 4, strByte.length);

        return data1Content;
    }

    /**
     * 34-byte block: byte 0 is the char count, byte 1 is zero and the string bytes follow from
     * offset 2, so the string must fit in 32 bytes or arraycopy throws.
     */
    private static byte[] data2Content(String str) {
        byte[] data2Content = new byte[34];

        byte[] lengthByte = new byte[]{(byte) (str.length()), (byte) 0};
        byte[] bytes = str.getBytes();
        System.arraycopy(lengthByte, 0, data2Content, 0, 2);
        System.arraycopy(bytes, 0, data2Content, 2, bytes.length);

        return data2Content;
    }


    /**
     * With NoPadding the content length must be a multiple of 16 and the key 16, 24 or 32 bytes;
     * any failure is printed and null is returned.
     */
    private static byte[] AES_ECB_EncryptOther(byte[] content, byte[] key) {

        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");// 创建密码器
            SecretKeySpec secretKey = new SecretKeySpec(key, "AES");
            cipher.init(Cipher.ENCRYPT_MODE, secretKey);// 初始化
            return cipher.doFinal(content);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        } catch (IllegalBlockSizeException e) {
            e.printStackTrace();
        } catch (BadPaddingException e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * PKCS5 padding adds 1 to 16 bytes, so 58 input bytes give 64 output bytes; the key must be
     * 16, 24 or 32 bytes, and failures are printed and return null.
     */
    private static byte[] AES_ECB_Encrypt(byte[] content, byte[] key) {

        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");// 创建密码器
            SecretKeySpec secretKey = new SecretKeySpec(key, "AES");
            cipher.init(Cipher.ENCRYPT_MODE, secretKey);// 初始化
            return cipher.doFinal(content);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        } catch (IllegalBlockSizeException e) {
            e.printStackTrace();
        } catch (BadPaddingException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static byte[] createCommandOther(String cardNumber, byte[] aesKey) {
        // 数据块 16 字节：长度 1 字节 + 卡号，卡号超过 15 字节放不下
        if (cardNumber.getBytes().length > 15) {
            return null;
        }
        // The length byte plus up to 15 card bytes fill exactly one 16-byte AES block, which
        // NoPadding requires.
        byte[] dataContent = dataContent(cardNumber);
        byte[] content = AES_ECB_EncryptOther(dataContent,aesKey);

        // The frame is 3 header bytes, 16 encrypted bytes and one checksum byte, 20 bytes in all.
        byte[] data = new byte[content.length + 4];

        //包头
        data[0] = (byte) (0x24);
        data[1] = (byte) (0x00);
        data[2] = (byte) (0x00);

        System.arraycopy(content, 0, data, 3, content.length);

        // Sums every byte as unsigned, including the last one, which is still 0 here, so the
        // checksum covers only the header and ciphertext.
        int sum = 0;
        for (byte b : data) {
            sum +=  b >=0 ? b : b + 256;
        }

        data[data.length - 1] = (byte) (sum % 256);
        return data;
    }

    private static byte[] dataContent(String str) {
        byte[] data2Content = new byte[16];
        byte[] lengthByte = new byte[]{(byte) (str.length())};
        byte[] bytes = str.getBytes();
        System.arraycopy(lengthByte, 0, data2Content, 0, 1);
        System.arraycopy(bytes, 0, data2Content, 1, bytes.length);
        return data2Content;
    }

    /**
     * data length not exceeding 32 bytes
     *
     * @param cardNumber as card number
     * @return command request
     */
    public static byte[] createCommand(String cardNumber, byte[] aesKey) {
        // The 32-byte limit keeps the card inside the 58-byte buffer: 24 prefix bytes + 2 length
        // bytes + 32 card bytes = 58.
        if (cardNumber == null || cardNumber.isEmpty() || cardNumber.getBytes().length > 32) {
            Log.e("DataParser", "createCommandRequest:卡号格式不对");
            return null;
        }

        // commandData = authCommandData + data2
        byte[] commandData = new byte[58];

        // authCommandData copy
        System.arraycopy(AUTH_COMMAND_DATA,0,commandData,0,AUTH_COMMAND_DATA.length);

        // data2 copy
        int data2Pos = AUTH_COMMAND_DATA.length;
        byte[] cardNumberArray = cardNumber.getBytes();
        // The length field holds the card's byte count, not its char count.
        commandData[data2Pos] = (byte) cardNumberArray.length;
        commandData[data2Pos + 1] = 0x00;   // 固定为0
        System.arraycopy(cardNumberArray,0,commandData,data2Pos + 2,cardNumberArray.length);

        // 这里使用密钥key加密数据
        byte[] aes_ecb_encrypt = AES_ECB_Encrypt(commandData, aesKey);

        if (aes_ecb_encrypt == null) {
            Log.e("DataParser", "createCommandRequest : 加密失败");
            return null;
        } else {
            // 64 encrypted bytes give a 74-byte frame: 8 header bytes (0x24 and five zeros, then a
            // 2-byte length), the ciphertext, a checksum and a trailing zero.
            byte[] commandRequest = new byte[aes_ecb_encrypt.length + 10]; // 算法协议
            // 包头部分
            commandRequest[0] = 0x24;
            commandRequest[1] = 0x00;
            commandRequest[2] = 0x00;
            commandRequest[3] = 0x00;
            commandRequest[4] = 0x00;
            commandRequest[5] = 0x00;

            // 加密的 commandData 长度：ae_ecb_enctype 是 Byte 的，但这个长度 不会超过一个 Byte，也就不用考虑带不带有效数据的问题了。
            commandRequest[6] = (byte) (aes_ecb_encrypt.length % 256);
            commandRequest[7] = (byte) (aes_ecb_encrypt.length / 256);
            // 加密后的 commandData 数据
            System.arraycopy(aes_ecb_encrypt,0,commandRequest,8,aes_ecb_encrypt.length);

            // The last two bytes are still 0 while summing, so the checksum covers the header and
            // ciphertext; it goes in the second-to-last byte.
            int sum = 0;
            for (byte b : commandRequest) {
                sum += b >=0 ? b : b + 256;
            }
            // 校验码
            commandRequest[commandRequest.length - 2] = (byte) (sum % 256);
            // 冗余位
            commandRequest[commandRequest.length - 1] = 0x00;   // 固定 0
            return commandRequest;
        }
    }
}
