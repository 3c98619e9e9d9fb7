/*
 * A short-lived activity that asks for the Bluetooth scan and connect permissions as soon as it is
 * created and, once the user answers, prints through ThermalPrintExecutor. The data to print comes
 * from the launching intent: raw bytes under "bytesToPrint", a JSON Printer under "printer" and a
 * "remotely" flag. It finishes after handling the permission result, whether or not it printed.
 */
package com.solrizo.android;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.google.gson.Gson;

public class BluetoothPermissionsActivity extends Activity {
    private static final int REQUEST_BLUETOOTH_PERMISSIONS = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Request Bluetooth permissions
        ActivityCompat.requestPermissions(
                this,
                new String[]{
                        Manifest.permission.BLUETOOTH_SCAN,
                        Manifest.permission.BLUETOOTH_CONNECT
                },
                REQUEST_BLUETOOTH_PERMISSIONS
        );
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Results for other request codes, or a null permission array, skip printing but still
        // reach finish().
        if (requestCode == REQUEST_BLUETOOTH_PERMISSIONS && permissions != null) {
            boolean allPermissionsGranted = true;
            for (String permission : permissions) {
                // Checks the current grant state rather than grantResults, and shows one toast for
                // each permission still missing.
                if (ActivityCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(this, permission + " permission required", Toast.LENGTH_SHORT).show();
                    allPermissionsGranted = false;
                }
            }
            if (allPermissionsGranted){
                try {
                    Intent intent = getIntent();
                    Gson jsonConnector = new Gson();
                    byte[] bytesToPrint = intent.getByteArrayExtra("bytesToPrint");
                    String json = intent.getStringExtra("printer");
                    Printer printer = jsonConnector.fromJson(json, Printer.class);
                    boolean remotely = intent.getBooleanExtra("remotely", false);
                    // Only EscposPrintingException is caught and shown as a toast; other
                    // exceptions propagate.
                    new ThermalPrintExecutor(this).printBluetooth(printer, bytesToPrint, remotely);
                } catch (ThermalPrintExecutor.EscposPrintingException e) {
                    Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        }
        finish();
    }
}
