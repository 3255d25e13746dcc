package com.raltalix.digivents.application.services;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.content.ContextCompat;

import com.raltalix.digivents.application.receivers.BackgroundBeaconDetected;
import com.raltalix.digivents.domain.models.DeaBeacon;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

/**
 * Scans for iBeacon advertisements with the system's Bluetooth LE scanner and hands the beacons
 * found to BackgroundBeaconDetected.
 */
public class BeaconsManager {
    // iBeacon: Apple's company id, then 0x02 0x15, 16-byte UUID, major, minor, tx power
    private static final int APPLE_COMPANY_ID = 0x004C;
    private static final byte[] IBEACON_PREFIX = {0x02, 0x15};
    private static final int IBEACON_LENGTH = 23;

    public static class BeaconList extends ArrayList<DeaBeacon> {
    }

    private final Context context;
    private ScanCallback scanCallback;
    private boolean permissionAsked;

    public BeaconsManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static String scanPermission() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? Manifest.permission.BLUETOOTH_SCAN : Manifest.permission.ACCESS_FINE_LOCATION;
    }

    /**
     * True once, while the scan is not running: the screen in front then asks for the scan permission, and the
     * grant calls start() again.
     */
    public boolean shouldAskPermission() {
        if (scanCallback != null || permissionAsked)
            return false;
        return permissionAsked = true;
    }

    /**
     * Starts the scan once. Nothing happens without a Bluetooth adapter and scanner or without
     * the scan permission.
     */
    public void start() {
        if (scanCallback != null || ContextCompat.checkSelfPermission(context, scanPermission()) != PackageManager.PERMISSION_GRANTED)
            return;

        BluetoothManager bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        BluetoothAdapter adapter = bluetoothManager == null ? null : bluetoothManager.getAdapter();
        BluetoothLeScanner scanner = adapter == null ? null : adapter.getBluetoothLeScanner();

        if (scanner == null)
            return;

        scanCallback = new ScanCallback() {
            @Override
            public void onScanResult(int callbackType, ScanResult result) {
                beaconsDetected(Collections.singletonList(result));
            }

            @Override
            public void onBatchScanResults(List<ScanResult> results) {
                beaconsDetected(results);
            }
        };

        ScanFilter filter = new ScanFilter.Builder()
                .setManufacturerData(APPLE_COMPANY_ID, IBEACON_PREFIX)
                .build();
        ScanSettings settings = new ScanSettings.Builder()
                .setScanMode(ScanSettings.SCAN_MODE_LOW_POWER)
                .build();

        scanner.startScan(Collections.singletonList(filter), settings, scanCallback);
    }

    private void beaconsDetected(List<ScanResult> results) {
        BeaconList beaconList = new BeaconList();

        for (ScanResult result : results) {
            DeaBeacon beacon = parse(result.getScanRecord());
            if (beacon != null)
                beaconList.add(beacon);
        }

        if (!beaconList.isEmpty())
            BackgroundBeaconDetected.instance(context).beaconDetected(beaconList);
    }

    /**
     * Reads an iBeacon from the record's Apple manufacturer data; null for any other
     * advertisement.
     */
    private static DeaBeacon parse(ScanRecord record) {
        byte[] data = record == null ? null : record.getManufacturerSpecificData(APPLE_COMPANY_ID);

        if (data == null || data.length < IBEACON_LENGTH || data[0] != IBEACON_PREFIX[0] || data[1] != IBEACON_PREFIX[1])
            return null;

        ByteBuffer buffer = ByteBuffer.wrap(data, 2, IBEACON_LENGTH - 3);
        UUID uuid = new UUID(buffer.getLong(), buffer.getLong());
        int major = buffer.getShort() & 0xFFFF;
        int minor = buffer.getShort() & 0xFFFF;

        return new DeaBeacon(uuid.toString(), major, minor);
    }
}
