/*
 * Tests for the bytes of a door-opening frame and for reading the door's replies. Card frames are
 * checked by stripping the header, checking the checksum and decrypting the AES payload with a
 * session key derived from the advertising record. Virtual-card frames have a shorter fixed
 * layout. Two reply readers map the result byte at offset 6 to codes.
 */
package ble.petrel.hikvision.com.hikbleopendoorsdk.bluetooth;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/**
 * 开门帧的组装与门禁回复的解读
 */
@RunWith(RobolectricTestRunner.class)
public class BleFrameTest {

    /**
     * Checksum helper: the sum of the first end bytes read as unsigned (& 0xFF), modulo 256, to
     * compare with the checksum byte that follows.
     */
    private static int sum(byte[] data, int end) {
        int sum = 0;
        for (int i = 0; i < end; i++) {
            sum += data[i] & 0xFF;
        }
        return sum % 256;
    }

    /**
     * Decrypts with the given transformation so the test can read the plaintext the frame builder
     * encrypted.
     */
    private static byte[] decrypt(String transformation, byte[] key, byte[] data) throws Exception {
        Cipher cipher = Cipher.getInstance(transformation);
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"));
        return cipher.doFinal(data);
    }

    /**
     * The expected bytes are worked from 0xF0 and each random byte: 0xF0 AND 0x3C = 0x30, 0xF0 OR
     * 0x0F = 0xFF, 0xF0 XOR 0xFF = 0x0F, and (0xF0 + 0x20) mod 255 = 0x11.
     */
    @Test
    public void sessionKeyCombinesEachQuarterWithOneRandomByte() {
        byte[] original = new byte[16];
        Arrays.fill(original, (byte) 0xF0);
        byte[] random = {0x3C, 0x0F, (byte) 0xFF, 0x20};

        byte[] key = DataParser.generateAesKey(original, random);

        // quarter[i / 4] means each of the four 4-byte quarters of the 16-byte key must hold one
        // repeated value.
        byte[] quarter = {(byte) 0x30, (byte) 0xFF, (byte) 0x0F, (byte) ((0xF0 + 0x20) % 255)};
        for (int i = 0; i < 16; i++) {
            assertEquals("byte " + i, quarter[i / 4], key[i]);
        }
        // 固定密钥版本的各段运算与之相同
        assertArrayEquals(new byte[]{0x20, 0x20, 0x20, 0x20}, CalculateUtils.plus(new byte[4], (byte) 0x20));
        assertArrayEquals(new byte[]{0x0F, 0x0F, 0x0F, 0x0F}, CalculateUtils.or(new byte[4], (byte) 0x0F));
    }

    @Test
    public void cardFrameCarriesTheEncryptedCardWithLengthAndChecksum() throws Exception {
        // Bytes 7 to 10 of this record, 0x11 0x22 0x33 0x44, are the random bytes the session key
        // is built from further down.
        byte[] record = {0x02, 0x01, 0x06, 0x09, (byte) 0xFF, 0, 0, 0x11, 0x22, 0x33, 0x44, 0x08, 0x58};

        byte[] frame = BluetoothUtils.getProtocolData("20231234", record);

        // 74 = 8 header bytes + 64 encrypted bytes + 1 checksum byte + 1 trailing zero byte.
        assertEquals(74, frame.length);
        // Header bytes 6 and 7 hold 64 and 0, the length of the encrypted part, low byte first.
        assertArrayEquals(new byte[]{0x24, 0, 0, 0, 0, 0, 64, 0}, Arrays.copyOf(frame, 8));
        // The checksum at offset 72 covers every byte before it, header included.
        assertEquals((byte) sum(frame, 72), frame[72]);
        assertEquals(0, frame[73]);
        // The key is rebuilt from the record's bytes 7..10, so the test fails if the builder takes
        // its random bytes from anywhere else.
        byte[] key = DataParser.generateAesKey(DataParser.ORIGINAL_KEY, new byte[]{0x11, 0x22, 0x33, 0x44});
        // The 64 encrypted bytes are the 58-byte plaintext padded by PKCS5 to the next multiple of
        // the 16-byte AES block.
        byte[] plain = decrypt("AES/ECB/PKCS5Padding", key, Arrays.copyOfRange(frame, 8, 72));
        assertEquals(58, plain.length);
        assertEquals(0x0B, plain[0]);
        assertEquals("HIKVISION", new String(plain, 4, 9, StandardCharsets.US_ASCII));
        // Offset 24 holds the card length (8) and offsets 26..33 the card digits in ASCII. A fixed
        // 9-byte ASCII tag sits at offsets 4..12.
        assertEquals(8, plain[24]);
        assertEquals("20231234", new String(plain, 26, 8, StandardCharsets.US_ASCII));
    }

    /**
     * The builder returns null, not a frame, for an empty card, a null card and a 33-character
     * card.
     */
    @Test
    public void cardFrameRefusesEmptyAndOverlongCards() {
        assertNull(DataParser.createCommand("", new byte[16]));
        assertNull(DataParser.createCommand(null, new byte[16]));
        assertNull(DataParser.createCommand("123456789012345678901234567890123", new byte[16]));
    }

    @Test
    public void virtualFrameIsTwentyBytesUnderTheZeroKey() throws Exception {
        // Layout checked below: 3 header bytes, one 16-byte AES block (so no padding), and a
        // checksum over the first 19 bytes.
        byte[] frame = BluetoothUtils.getProtocolData("0000011234");

        assertEquals(20, frame.length);
        assertArrayEquals(new byte[]{0x24, 0, 0}, Arrays.copyOf(frame, 3));
        assertEquals((byte) sum(frame, 19), frame[19]);
        byte[] plain = decrypt("AES/ECB/NoPadding", new byte[16], Arrays.copyOfRange(frame, 3, 19));
        // The block starts with the card length, 10, followed by the 10 card characters.
        assertEquals(10, plain[0]);
        assertEquals("0000011234", new String(plain, 1, 10, StandardCharsets.US_ASCII));
    }

    /**
     * Builds an 8-byte reply whose result byte is at offset 6, where both readers look.
     */
    private static byte[] reply(int result) {
        return new byte[]{0x24, 0, 0, 0, 0, 0, (byte) result, 0};
    }

    /**
     * Card replies 1 to 5 come back unchanged, other result values such as 0 and 9 give 0, and a
     * reply too short to reach offset 6, or null, gives 102.
     */
    @Test
    public void cardRepliesPassOneToFiveAndTreatTheRestAsOpened() {
        assertEquals(1, BluetoothUtils.openDoorResult(reply(1)));
        assertEquals(5, BluetoothUtils.openDoorResult(reply(5)));
        assertEquals(0, BluetoothUtils.openDoorResult(reply(0)));
        assertEquals(0, BluetoothUtils.openDoorResult(reply(9)));
        assertEquals(102, BluetoothUtils.openDoorResult(new byte[]{0x24, 0, 0, 0, 0, 0}));
        assertEquals(102, BluetoothUtils.openDoorResult(null));
    }

    /**
     * Virtual replies map 3 to 0 and 1 to 21. Any other value, or a reply of only 3 bytes, gives
     * 2.
     */
    @Test
    public void virtualRepliesOpenOnThreeAndRefuseOnOne() {
        assertEquals(0, BluetoothUtils.openDoorResultVirtual(reply(3)));
        assertEquals(21, BluetoothUtils.openDoorResultVirtual(reply(1)));
        assertEquals(2, BluetoothUtils.openDoorResultVirtual(reply(0)));
        assertEquals(2, BluetoothUtils.openDoorResultVirtual(new byte[3]));
    }
}
