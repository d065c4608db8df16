/*
 * Connects a DoorController test double to Robolectric's Bluetooth shadows, so the app's BLE code
 * reaches it as if over the air. advertise names a shadow device after the controller and installs
 * a GATT connection interceptor. It also stores a scan result built from the controller's
 * advertisement bytes. When the app connects, attach publishes the controller's service and wraps
 * the app's GATT callback. Each write then goes to controller.onWrite, and any reply returns later
 * as a notification. Connections and replies are posted to the main looper, so a test must idle
 * that looper (as TestSupport.waitFor does) before either reaches the app.
 */
package support;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGatt;

import ble.petrel.hikvision.com.hikbleopendoorsdk.bluetooth.BleService;
import bledoor.DoorController;

import static org.robolectric.Shadows.shadowOf;

/**
 * 测试辅助: 把门禁控制器替身 (stubs/bledoor) 接到 Robolectric 的蓝牙 shadow 上 ——
 * 它的广播进扫描结果, 手机连上时提供 GATT 服务, 手机写入的包交给它, 它的回复作为通知送回手机。
 * 也替系统托管 BleService 的绑定。
 */
public final class BleDoors {

    private BleDoors() {
    }

    public static void setBluetoothEnabled(boolean enabled) {
        // The app reads this shadow adapter state through BluetoothAdapter.isEnabled, so passing
        // false puts every later Bluetooth check in the off state.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(enabled);
    }

    /** bindService(BleService) 时交出服务的 binder, 如同系统启动并绑定了服务 */
    public static void hostBleService() {
        // Building through Robolectric runs the service's onCreate before onBind hands out its
        // binder. Every bind then receives this one instance.
        BleService service = Robolectric.buildService(BleService.class).create().get();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BleService.class);
        // The binder is registered under the BleService component name, so a bindService for that
        // component gets it in onServiceConnected.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), BleService.class), service.onBind(intent));
    }

    /** 控制器开始广播: 之后的扫描会看到它, 连接它时由它应答 */
    public static void advertise(final DoorController controller) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // The scan result below carries this same device object. A connectGatt the app makes on it
        // therefore reaches the interceptor set on its shadow.
        BluetoothDevice device = adapter.getRemoteDevice(controller.getAddress());
        ShadowBluetoothDevice shadowDevice = shadowOf(device);
        shadowDevice.setName(controller.getName());
        // The interceptor runs when the app calls connectGatt and receives the new BluetoothGatt.
        // attach then sets up services and defers the connected callback.
        shadowDevice.setGattConnectionInterceptor(gatt -> attach(controller, gatt));
        // The controller's raw advertisement is parsed like a real scan record, so the app's
        // filters on name or advertised data see the same fields a phone would.
        ScanRecord record = ScanRecord.parseFromBytes(controller.getScanRecord());
        // A fixed RSSI of -50 makes the controller look nearer than devices added through
        // otherDeviceSeen, which use -70.
        ScanResult result = new ScanResult(device, record, -50, SystemClock.elapsedRealtimeNanos());
        // The result is kept on the shadow scanner rather than pushed to callbacks, so scans the
        // app starts afterwards report it.
        shadowOf(adapter.getBluetoothLeScanner()).addScanResult(result);
    }

    /** 扫描进行中又收到一台别的设备（手环、耳机等）的广播 */
    public static void otherDeviceSeen(String name, String address, byte[] scanRecord) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothDevice device = adapter.getRemoteDevice(address);
        shadowOf(device).setName(name);
        ScanResult result = new ScanResult(device, ScanRecord.parseFromBytes(scanRecord), -70,
                SystemClock.elapsedRealtimeNanos());
        // Only callbacks registered at this moment receive the result, and nothing is stored. If
        // no scan is running, the call has no effect.
        for (ScanCallback callback : shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks()) {
            callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
        }
    }

    /**
     * Builds the primary service with one write characteristic and one notify characteristic. The
     * notify characteristic carries the client configuration descriptor.
     */
    private static void attach(final DoorController controller, final BluetoothGatt gatt) {
        final ShadowBluetoothGatt shadowGatt = shadowOf(gatt);
        BluetoothGattService service = new BluetoothGattService(DoorController.SERVICE,
                BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic write = new BluetoothGattCharacteristic(DoorController.WRITE_CHARACTERISTIC,
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE);
        final BluetoothGattCharacteristic notify = new BluetoothGattCharacteristic(
                DoorController.NOTIFY_CHARACTERISTIC, BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                BluetoothGattCharacteristic.PERMISSION_READ);
        // The app enables notifications by writing this descriptor, and that write comes back
        // through the forwarded onDescriptorWrite.
        notify.addDescriptor(new BluetoothGattDescriptor(DoorController.CLIENT_CONFIG,
                BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(write);
        service.addCharacteristic(notify);
        // addDiscoverableService makes discoverServices report this service.
        // allowCharacteristicNotification lets the app's setCharacteristicNotification on the
        // notify characteristic succeed.
        shadowGatt.addDiscoverableService(service);
        shadowGatt.allowCharacteristicNotification(notify);

        // The app's own callback is captured before the shadow's callback is replaced. The wrapper
        // forwards every event to it and adds the controller's part on writes.
        final BluetoothGattCallback app = shadowGatt.getGattCallback();
        // Work posted to this main-looper handler runs only when the test idles the looper, which
        // gives connection and replies a delay like a radio link.
        final Handler air = new Handler(Looper.getMainLooper());
        shadowGatt.setGattCallback(new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
                app.onConnectionStateChange(g, status, newState);
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt g, int status) {
                app.onServicesDiscovered(g, status);
            }

            @Override
            public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
                app.onDescriptorWrite(g, descriptor, status);
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic characteristic,
                                              int status) {
                // Once the app has closed the GATT, writes are dropped: the controller never sees
                // them and the app gets no acknowledgement.
                if (shadowGatt.isClosed()) {
                    return;
                }
                // The controller handles the packet first. The app's write acknowledgement is
                // delivered at once, and the reply is posted, so onCharacteristicWrite always
                // arrives before the matching onCharacteristicChanged.
                final byte[] reply = controller.onWrite(characteristic.getValue());
                app.onCharacteristicWrite(g, characteristic, status);
                if (reply != null) {
                    air.post(() -> {
                        notify.setValue(reply);
                        app.onCharacteristicChanged(gatt, notify);
                    });
                }
            }
        });
        // 连接在无线上完成, 稍后回调
        air.post(() -> {
            // The controller is told of the connection before the app's onConnectionStateChange
            // fires, so its state is ready by the time the app starts discovering services.
            controller.onConnected();
            shadowGatt.notifyConnection(controller.getAddress());
        });
    }
}
