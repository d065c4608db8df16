/*
 * Static helpers for the BLE open-door flow: a check that the default adapter exists and is on,
 * builders that turn a card number into a command frame with a key derived from scan-record bytes
 * or from a fixed input, and parsers that map byte 6 of the device's reply to a result code.
 */
package ble.petrel.hikvision.com.hikbleopendoorsdk.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.support.annotation.NonNull;

public class BluetoothUtils {
    public  boolean isVirtual = false;
    public static boolean isBluetoothEnable() {
        final BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        return bluetoothAdapter != null && bluetoothAdapter.isEnabled();
    }

    /**
     * Builds the command without scan data, deriving the key from a fixed four-byte input instead
     * of an advertisement.
     */
    public static byte[] getProtocolData(String cardNumber){
        byte[] newKey = DataParser.generateAESKey(new byte[]{0x00, 0x00, 0x00, 0x00});
        byte[] commandRequest = DataParser.createCommandOther(cardNumber, newKey);
        return commandRequest;
    }

    /**
     * Takes bytes 7 to 10 of the scan record's first 13 bytes as the four-byte input that, with
     * DataParser.ORIGINAL_KEY, yields the key; a record shorter than 13 bytes makes
     * System.arraycopy throw.
     */
    public static byte[] getProtocolData(String cardNumber,byte[] advertisementData){
        byte[] usefulData = new byte[13];
        System.arraycopy(advertisementData, 0, usefulData, 0, 13);
        byte[] randomNumber = new byte[4];
        System.arraycopy(usefulData, 7, randomNumber, 0, 4);
        byte[] newKey = DataParser.generateAesKey(DataParser.ORIGINAL_KEY, randomNumber);
        byte[] commandRequest = DataParser.createCommand(cardNumber,newKey);
        return commandRequest;
    }
    /**
     * Same slicing as the two-argument getProtocolData, but the key is derived from the four bytes
     * alone.
     */
    public static byte[] getProtocolDataOther(@NonNull String cardNumber,@NonNull byte[] advertisementData){
        byte[] usefulData = new byte[13];
        System.arraycopy(advertisementData, 0, usefulData, 0, 13);
        byte[] randomNumber = new byte[4];
        System.arraycopy(usefulData, 7, randomNumber, 0, 4);
        byte[] newKey = DataParser.generateAESKey( randomNumber);
        byte[] commandRequest = DataParser.createCommand(cardNumber,newKey);
        return commandRequest;
    }



    /**
     * Byte 6 of the reply, read as a signed byte, is the code: 1 to 5 pass through, anything else
     * becomes 0, and a null reply or one without byte 6 gives 102. For example 3 returns 3, while
     * 0xFF reads as -1 and returns 0.
     */
    public static int openDoorResult(byte[] openDoorResult) {
        int result;
        if (null == openDoorResult || openDoorResult.length <= 6) {
            result = 102;
        } else {
            result = openDoorResult[6];
            if (result < 1 || result > 5) {
                result = 0;
            }
        }
        return result;
    }

    /**
     * Maps byte 6 of a virtual-mode reply: 1 gives 21, 3 gives 0, and any other value, a null
     * reply or a reply without byte 6 gives 2.
     */
    public static int openDoorResultVirtual(byte[] openDoorResult) {
        int result = 2;
        if (null != openDoorResult && openDoorResult.length > 6) {
            int status = openDoorResult[6];
            if (status == 1 ) {
                result = 21;
            } else if(status == 3){
                result =0;
            }
        }
        return result;
    }
}
