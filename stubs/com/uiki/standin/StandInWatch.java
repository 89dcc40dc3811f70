// Stand-in for the UIKI watch, a Bluetooth LE device that can't be had in a build or a test:
// advertises a "UIKI..." name with manufacturer data (company id 0x8002/0x8003 select the *Pop
// protocols, any other the classic one), accepts the GATT connection through Robolectric's
// Bluetooth shadows (reached by reflection, so this file needs no test library), records every
// frame written to it and answers the classic requests from what it holds. It takes a firmware
// upgrade (classic and Pop frames): it keeps the images it is sent and, at the end, checks them
// against the .bin file it is given (firmware) before it answers success.
package com.uiki.standin;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.UUID;

public class StandInWatch {
    public static final UUID SERVICE_UUID = UUID.fromString("0000fee7-0000-1000-8000-00805f9b34fb");
    public static final UUID WRITE_UUID = UUID.fromString("0000fec7-0000-1000-8000-00805f9b34fb");
    public static final UUID NOTIFY_UUID = UUID.fromString("0000fec8-0000-1000-8000-00805f9b34fb");
    public static final UUID CCCD_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    public final String name;
    public final String address;
    public final int companyId;
    public int rssi;
    public int battery = 85;
    public byte[] version = {1, 0, 2, 7};
    /** The upgrade file the images sent must match; acceptUpgrade false refuses the request. */
    public byte[] firmware;
    public boolean acceptUpgrade = true;
    private final List<ByteArrayOutputStream> images = new ArrayList<ByteArrayOutputStream>();
    /** Every frame written to the watch, in order. */
    public final List<byte[]> received = new ArrayList<byte[]>();

    private final List<long[]> records = new ArrayList<long[]>();
    private int nextRecord = 0;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public StandInWatch(String name, String address, int companyId, int rssi) {
        this.name = name;
        this.address = address;
        this.companyId = companyId;
        this.rssi = rssi;
    }

    /** A half hour of steps starting at start. */
    public void addStepRecord(Date start, int steps) {
        records.add(new long[]{1, start.getTime(), steps});
    }

    /** A sleep span in one state (0x10 awake, 0x20 light, 0x40 deep). */
    public void addSleepRecord(Date start, Date end, int state) {
        records.add(new long[]{3, start.getTime(), end.getTime(), state});
    }

    /** Today's steps: the sum of the step records held for today. */
    public int realtimeSteps() {
        Calendar today = Calendar.getInstance();
        Calendar cal = Calendar.getInstance();
        int sum = 0;
        for (long[] r : records) {
            cal.setTimeInMillis(r[1]);
            if (r[0] == 1 && cal.get(Calendar.DAY_OF_YEAR) == today.get(Calendar.DAY_OF_YEAR)
                    && cal.get(Calendar.YEAR) == today.get(Calendar.YEAR)) {
                sum += r[2];
            }
        }
        return sum;
    }

    /**
     * Makes the watch visible to LE scans and connectable under Robolectric.
     */
    public void advertise(Context context) throws Exception {
        BluetoothAdapter adapter = ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        call(shadow(adapter), "setEnabled", new Class[]{boolean.class}, true);
        BluetoothDevice device = adapter.getRemoteDevice(address);
        call(shadow(device), "setName", new Class[]{String.class}, name);
        Class<?> interceptor = Class.forName("org.robolectric.shadows.ShadowBluetoothDevice$BluetoothGattConnectionInterceptor");
        Object proxy = Proxy.newProxyInstance(interceptor.getClassLoader(), new Class[]{interceptor}, new InvocationHandler() {
            @Override
            public Object invoke(Object p, Method m, Object[] args) throws Throwable {
                if (m.getName().equals("onNewGattConnection")) {
                    accept((BluetoothGatt) args[0]);
                    return null;
                }
                if (m.getName().equals("equals")) {
                    return p == args[0];
                }
                return m.getName().equals("hashCode") ? (Object) System.identityHashCode(p) : "StandInWatch";
            }
        });
        call(shadow(device), "setGattConnectionInterceptor", new Class[]{interceptor}, proxy);
        byte[] nameBytes = name.getBytes("UTF-8");
        byte[] adv = new byte[3 + 2 + nameBytes.length + 6];
        int i = 0;
        adv[i++] = 2; adv[i++] = 0x01; adv[i++] = 0x06;
        adv[i++] = (byte) (nameBytes.length + 1); adv[i++] = 0x09;
        System.arraycopy(nameBytes, 0, adv, i, nameBytes.length);
        i += nameBytes.length;
        adv[i++] = 5; adv[i++] = (byte) 0xff;
        adv[i++] = (byte) companyId; adv[i++] = (byte) (companyId >> 8);
        adv[i++] = (byte) battery; adv[i] = version[0];
        ScanResult result = new ScanResult(device, ScanRecord.parseFromBytes(adv), rssi, SystemClock.elapsedRealtimeNanos());
        call(shadow(adapter.getBluetoothLeScanner()), "addScanResult", new Class[]{ScanResult.class}, result);
    }

    private void accept(final BluetoothGatt gatt) throws Exception {
        final Object shadowGatt = shadow(gatt);
        BluetoothGattCallback app = (BluetoothGattCallback) call(shadowGatt, "getGattCallback", new Class[0]);
        BluetoothGattService service = new BluetoothGattService(SERVICE_UUID, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic write = new BluetoothGattCharacteristic(WRITE_UUID,
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE);
        BluetoothGattCharacteristic notify = new BluetoothGattCharacteristic(NOTIFY_UUID,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
        notify.addDescriptor(new BluetoothGattDescriptor(CCCD_UUID, BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(write);
        service.addCharacteristic(notify);
        call(shadowGatt, "addDiscoverableService", new Class[]{BluetoothGattService.class}, service);
        call(shadowGatt, "allowCharacteristicNotification", new Class[]{BluetoothGattCharacteristic.class}, notify);
        call(shadowGatt, "setRssi", new Class[]{int.class}, rssi);
        call(shadowGatt, "setGattCallback", new Class[]{BluetoothGattCallback.class}, new Link(app, notify));
        handler.post(new Runnable() {
            @Override
            public void run() {
                call(shadowGatt, "notifyConnection", new Class[]{String.class}, address);
            }
        });
    }

    /** Passes every event on to the app's callback; written frames are recorded and answered. */
    private class Link extends BluetoothGattCallback {
        final BluetoothGattCallback app;
        final BluetoothGattCharacteristic notify;

        Link(BluetoothGattCallback app, BluetoothGattCharacteristic notify) {
            this.app = app;
            this.notify = notify;
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            app.onConnectionStateChange(gatt, status, newState);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            app.onServicesDiscovered(gatt, status);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            app.onDescriptorWrite(gatt, descriptor, status);
        }

        @Override
        public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
            app.onReadRemoteRssi(gatt, rssi, status);
        }

        @Override
        public void onCharacteristicWrite(final BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            byte[] frame = characteristic.getValue().clone();
            received.add(frame);
            app.onCharacteristicWrite(gatt, characteristic, status);
            final byte[] reply = answer(frame);
            if (reply != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        notify.setValue(reply);
                        app.onCharacteristicChanged(gatt, notify);
                    }
                });
            }
        }
    }

    private boolean isClassic() {
        return companyId != 0x8002 && companyId != 0x8003;
    }

    /**
     * The reply to a classic request frame (AA 55 LEN TYPE SUB ... SUM), or null.
     */
    byte[] answer(byte[] f) {
        if (f.length < 6 || f[0] != (byte) 0xaa || f[1] != 0x55 || f[2] + 4 != f.length) {
            return null;
        }
        byte sum = 0;
        for (int i = 3; i < f.length - 1; i++) {
            sum += f[i];
        }
        if (sum != f[f.length - 1]) {
            return null;
        }
        int type = f[3], sub = f[4];
        if (type == 8 && sub == 2 || type == 4 && sub == 3) {
            // start (8,2,1 / 4,3,2), end (8,2,2 / 4,3,3), reboot (8,2,5)
            int step = type == 4 ? f[5] - 1 : f[5];
            if (step == 1) {
                images.clear();
                return frame(8, 2, 1, acceptUpgrade ? 1 : 2);
            }
            // 4 success, 5 success and rebooting (Pop has no reboot frame), 3 failure
            return step == 2 ? frame(8, 2, 2, imagesMatch() ? (type == 4 ? 5 : 4) : 3) : frame(8, 2, 5, 5);
        } else if (type == 8 && sub == 3 || type == 4 && sub == 1) {
            images.add(new ByteArrayOutputStream());
            return frame(8, 3, f[5], 1);
        } else if (type == 8 && sub == 4) {
            // LE32 package index, then the data
            ByteArrayOutputStream image = images.get(images.size() - 1);
            if (intAt(f, 5) * 16 != image.size()) {
                return frame(8, 4, f[5], 3);
            }
            image.write(f, 9, f.length - 10);
            return frame(8, 4, f[5], 1);
        }
        if (!isClassic()) {
            return null;
        }
        if (type == 5 && sub == 4) {
            return frame(5, 4, battery, 0);
        } else if (type == 8 && sub == 1) {
            return frame(8, 1, version[0], version[1], version[2], version[3]);
        } else if (type == 1 && sub == 1) {
            return frame(1, 1, 1);
        } else if (type == 2 && sub == 1) {
            int steps = realtimeSteps();
            return frame(2, 1, steps, steps >> 8, steps >> 16, 0);
        } else if (type == 2 && sub == 5) {
            if (nextRecord >= records.size()) {
                // with a status byte: the classic parser (com.cymelio.watch) takes frames of 7 bytes or more
                return frame(2, 4, 0);
            }
            long[] r = records.get(nextRecord++);
            if (r[0] == 1) {
                int[] t = stamp(r[1], 30);
                int steps = (int) r[2];
                return frame(2, 5, 1, t[0], t[1], t[2], t[3], 30, steps, steps >> 8, steps >> 16, 0);
            }
            int[] s = stamp(r[1], 90);
            int[] e = stamp(r[2], 90);
            return frame(2, 5, 3, s[0], s[1], s[2], s[3], (int) r[3], e[0], e[1], e[2], e[3]);
        }
        return null;
    }

    /** Header FE EF 01 10, count at 4, record length at 5; records hold LE32 offset and length at 4 and 8. */
    private boolean imagesMatch() {
        if (firmware == null || images.size() != firmware[4]) {
            return false;
        }
        for (int i = 0; i < images.size(); i++) {
            int rec = 16 + i * firmware[5];
            byte[] want = new byte[intAt(firmware, rec + 8)];
            System.arraycopy(firmware, intAt(firmware, rec + 4), want, 0, want.length);
            if (!java.util.Arrays.equals(want, images.get(i).toByteArray())) {
                return false;
            }
        }
        return true;
    }

    private static int intAt(byte[] b, int i) {
        return (b[i] & 0xff) | (b[i + 1] & 0xff) << 8 | (b[i + 2] & 0xff) << 16 | (b[i + 3] & 0xff) << 24;
    }

    /** Month, day, hour, minute of time plus minutes (the watch stamps slot ends). */
    private static int[] stamp(long time, int minutes) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(time);
        cal.add(Calendar.MINUTE, minutes);
        return new int[]{cal.get(Calendar.MONTH) + 1, cal.get(Calendar.DAY_OF_MONTH),
                cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE)};
    }

    /** 55 AA LEN TYPE SUB payload SUM; LEN counts TYPE to the last payload byte, SUM adds them. */
    static byte[] frame(int type, int sub, int... payload) {
        byte[] out = new byte[payload.length + 6];
        out[0] = 0x55;
        out[1] = (byte) 0xaa;
        out[2] = (byte) (payload.length + 2);
        out[3] = (byte) type;
        out[4] = (byte) sub;
        for (int i = 0; i < payload.length; i++) {
            out[5 + i] = (byte) payload[i];
        }
        byte sum = 0;
        for (int i = 3; i < out.length - 1; i++) {
            sum += out[i];
        }
        out[out.length - 1] = sum;
        return out;
    }

    private static Object shadow(Object o) throws Exception {
        return Class.forName("org.robolectric.shadow.api.Shadow").getMethod("extract", Object.class).invoke(null, o);
    }

    private static Object call(Object target, String method, Class<?>[] types, Object... args) {
        try {
            return target.getClass().getMethod(method, types).invoke(target, args);
        } catch (Exception e) {
            throw new IllegalStateException("Robolectric Bluetooth shadow missing: " + method, e);
        }
    }
}
