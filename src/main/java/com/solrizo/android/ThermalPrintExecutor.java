/*
 * Sends prepared printer bytes to a thermal printer over Bluetooth RFCOMM, raw TCP on port 9100,
 * or a USB bulk transfer, and returns the number of bytes sent. When a runtime permission is
 * missing, the Bluetooth and USB paths defer the job and return -1. They pack the bytes, the
 * remotely flag and the Printer serialized with Gson into intent extras, then start a permission
 * activity or a permission broadcast. UsbPermissionReceiver handles that broadcast, rebuilds the
 * job and calls printUSB again. Every failure reaches callers as EscposPrintingException or a
 * subclass.
 */
package com.solrizo.android;

import android.Manifest;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Build;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.google.gson.Gson;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.ConnectException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.HashMap;

public class ThermalPrintExecutor {
    /**
     * Milliseconds, used both as the TCP connect limit and as the USB bulk transfer limit.
     */
    private static final int TIMEOUT = 5000;
    /**
     * setPackage below limits the permission broadcast to this app, and the receiver matches on
     * this action.
     */
    protected static final String ACTION_USB_PERMISSION = "com.solrizo.android.USB_PERMISSION";
    /**
     * Turns Printer into a string extra and back, because intents cannot carry the object
     * directly.
     */
    protected Gson gson = new Gson();
    private Context context;

    public ThermalPrintExecutor(Context context) {
        this.context = context;
    }

    /**
     * Returns bytes.length on success, or -1 when the job was handed to
     * BluetoothPermissionsActivity. It throws for a missing or disabled adapter, an invalid MAC,
     * and wrapped I/O or reflection failures.
     */
    public int printBluetooth(Printer printer, byte[] bytes, boolean remotely) throws EscposPrintingException {
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        if (bluetoothAdapter == null) throw new EscposPrintingException("Device does not have Bluetooth");

        if (!bluetoothAdapter.isEnabled()) throw new EscposPrintingException("Bluetooth is disabled");

        // getRemoteDevice refuses a missing or malformed address, which counts as no such device.
        BluetoothDevice bluetoothDevice = BluetoothAdapter.checkBluetoothAddress(printer.mac) ? bluetoothAdapter.getRemoteDevice(printer.mac) : null;

        if (bluetoothDevice == null) throw new EscposPrintingException("No paired device with such MAC address");

        try {
            // From Android 12 on, both SCAN and CONNECT must be granted at runtime. Older versions
            // skip this check.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                int BLUETOOTH_SCAN_grantStatus =
                        ActivityCompat.checkSelfPermission(context, android.Manifest.permission.BLUETOOTH_SCAN);
                int BLUETOOTH_CONNECT_grantStatus =
                        ActivityCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_CONNECT);

                if (BLUETOOTH_SCAN_grantStatus != PackageManager.PERMISSION_GRANTED ||
                        BLUETOOTH_CONNECT_grantStatus != PackageManager.PERMISSION_GRANTED) {
                    // FLAG_ACTIVITY_NEW_TASK is required because the context may not be an
                    // Activity. The extra keys match the USB path.
                    Intent intent = new Intent(context, BluetoothPermissionsActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    String printerJson = gson.toJson(printer);

                    intent.putExtra("bytesToPrint", bytes);
                    intent.putExtra("remotely", remotely);
                    intent.putExtra("printer", printerJson);
                    context.startActivity(intent);

                    // -1 means the job was deferred, not that it failed. Callers must not treat it
                    // as a byte count.
                    return -1;
                }
            }

            // A running discovery slows down connection attempts, so it is stopped first.
            bluetoothAdapter.cancelDiscovery();

            // Open an RFCOMM socket on channel 1 through the hidden createRfcommSocket method
            Method method = bluetoothDevice.getClass().getMethod("createRfcommSocket", new Class[] { int.class });
            // The socket is closed on the way out, also when connecting or writing fails.
            try (BluetoothSocket bluetoothSocket = (BluetoothSocket) method.invoke(bluetoothDevice, 1)) {
                // Blocks until the link is up, or throws IOException, which is wrapped below.
                bluetoothSocket.connect();

                OutputStream outputStream = bluetoothSocket.getOutputStream();
                outputStream.write(bytes);

                int size = bytes.length;

                if (size < 0) throw new EscposPrintingException("no data was actually transferred to the usb input endpoint");

                outputStream.close();
                bluetoothSocket.close();

                // The count is the input length, not a value reported by the printer. A 256-byte
                // job returns 256.
                return size;
            }
        } catch (IOException | InvocationTargetException | NoSuchMethodException | IllegalAccessException e) {
            throw new EscposPrintingException(e);
        }
    }

    /**
     * Uses only printer.ip and printer.name. The remotely flag has no effect on this path.
     */
    public int printTCP(Printer printer, byte[] bytes, boolean remotely) throws EscposPrintingException {
        // The socket is closed on the way out, also when connecting or writing fails.
        try (Socket socket = new Socket()) {
            InetSocketAddress inetSocketAddress = new InetSocketAddress(printer.ip, 9100);

            // A refused connection raises ConnectException, which gets the readable message below.
            // A timeout after TIMEOUT ms is a plain IOException and is wrapped instead.
            socket.connect(inetSocketAddress, TIMEOUT);

            OutputStream outputStream = socket.getOutputStream();
            InputStream inputStream = socket.getInputStream();

            outputStream.write(bytes);

            int size = bytes.length;

            // Pushes any buffered bytes out before the socket is closed.
            outputStream.flush();
            socket.close();

            return size;
        } catch (ConnectException e) {
            // The message names the printer and its IP address with port 9100 so the user can see
            // which device did not answer.
            String message = "Printer " + printer.name + " is not reachable at the IP address " +
                    String.format("%s:%d", printer.ip, 9100);

            throw new EscposPrintingException(message);
        } catch (IOException e) {
            throw new EscposPrintingException(e);
        }
    }

    /**
     * Chooses the USB device from the manager's list, not from the printer argument. The printer
     * is only forwarded in the permission intent.
     */
    public int printUSB(Printer printer, byte[] bytes, boolean remotely) throws EscposPrintingException {
        UsbManager usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        HashMap<String, UsbDevice> usbList = usbManager.getDeviceList();
        int usbListSize = usbList.size();

        // This subclass lets callers tell an empty device list apart from other printing failures.
        if (usbListSize <= 0) throw new NoUsbDeviceConnectedException();

        // HashMap iteration order is unspecified, so with several devices attached, which one gets
        // picked is not predictable.
        UsbDevice usbDevice = usbList.values().iterator().next();
        int vendorId = usbDevice.getVendorId();
        int productId = usbDevice.getProductId();

        if (usbManager.hasPermission(usbDevice)) {
            int usbDeviceInterfaces = usbDevice.getInterfaceCount();

            if (usbDeviceInterfaces <= 0) throw new EscposPrintingException("the usb device has no interfaces");

            // Only the first interface is examined for endpoints.
            UsbInterface usbInterface = usbDevice.getInterface(0);
            int usbDeviceEndpoints = usbInterface.getEndpointCount();

            if (usbDeviceEndpoints <= 0) throw new EscposPrintingException("the usb device has no endpoints");

            UsbEndpoint usbEndpointIn = null;
            UsbEndpoint usbEndpointOut = null;

            // Keeps the first IN and the first OUT endpoint found, and stops once both are set.
            for (int i = 0; i < usbDeviceEndpoints; ++i) {
                if (usbEndpointIn != null && usbEndpointOut != null) break;

                UsbEndpoint usbEndpoint = usbInterface.getEndpoint(i);

                if (usbEndpoint.getDirection() == UsbConstants.USB_DIR_IN) {
                    usbEndpointIn = usbEndpoint;
                } else if (usbEndpoint.getDirection() == UsbConstants.USB_DIR_OUT) {
                    usbEndpointOut = usbEndpoint;
                }
            }

            // Only the OUT endpoint is required. The IN endpoint is not used after this loop.
            if (usbEndpointOut == null) throw new EscposPrintingException("the usb device has no output endpoint to accept data");

            UsbDeviceConnection usbDeviceConnection = usbManager.openDevice(usbDevice);

            // force=true detaches any kernel driver bound to the interface so this app can claim
            // it.
            usbDeviceConnection.claimInterface(usbInterface, true);

            // Sends the whole array in one call and waits up to TIMEOUT. The result is the number
            // of bytes transferred, or negative on failure.
            int size = usbDeviceConnection.bulkTransfer(usbEndpointOut, bytes, bytes.length, TIMEOUT);

            // The interface is released and the connection closed before the result is checked, so
            // a failed transfer does not leave the device claimed.
            usbDeviceConnection.releaseInterface(usbInterface);
            usbDeviceConnection.close();

            if (size < 0) throw new EscposPrintingException("no data was actually transferred to the usb input endpoint");

            return size;
        } else {
            Intent intent = new Intent(ACTION_USB_PERMISSION);
            intent.setPackage(context.getPackageName());
            String printerJson = gson.toJson(printer);

            intent.putExtra("bytesToPrint", bytes);
            intent.putExtra("remotely", remotely);
            intent.putExtra("printer", printerJson);

            // Must be mutable so the system can add the granted flag and the device to the intent.
            // A pending intent left from an earlier request takes this job's extras.
            usbManager.requestPermission(usbDevice, PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
        }

        // Reached only after a permission request. The outcome arrives later at
        // UsbPermissionReceiver.
        return -1;
    }

    /**
     * On a grant, rebuilds the job from the extras and retries printUSB on a new executor bound to
     * the receiving context. There is no caller to throw to, so errors and denials are shown as
     * short toasts.
     */
    public class UsbPermissionReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (ACTION_USB_PERMISSION.equals(intent.getAction())) {
                // A missing extra defaults to false and is treated as a denial.
                boolean permission = intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false);
                ThermalPrintExecutor thermalPrintExecutor = new ThermalPrintExecutor(context);
                if (permission) {
                    byte[] bytes = intent.getByteArrayExtra("bytesToPrint");
                    Printer printer = gson.fromJson(intent.getStringExtra("printer"), Printer.class);
                    boolean remotely = intent.getBooleanExtra("remotely", false);

                    try {
                        // The return value is ignored. If permission were missing again, printUSB
                        // would issue another request.
                        thermalPrintExecutor.printUSB(printer, bytes, remotely);
                    } catch (EscposPrintingException exception) {
                        Toast.makeText(context, exception.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(context, "USB device requires permission to be accessed", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Carries either a readable message or a wrapped cause from I/O or reflection.
     */
    public class EscposPrintingException extends Exception {
        private static final long serialVersionUID = -2065215779608754260L;

        public EscposPrintingException(String detailMessage) {
            super(detailMessage);
        }

        public EscposPrintingException(Throwable throwable) {
            super(throwable);
        }
    }

    /**
     * Fixed-message subtype thrown when the USB device list is empty.
     */
    public class NoUsbDeviceConnectedException extends EscposPrintingException {
        private static final long serialVersionUID = -2064215779608754260L;

        public NoUsbDeviceConnectedException() {
            super("No USB device connected");
        }
    }

    /**
     * Fixed-message subtype about the USB device still needing the user's permission.
     */
    public class UsbDeviceRequiresPermissionToBeAccessedException extends EscposPrintingException {
        private static final long serialVersionUID = -2064215779608755260L;

        public UsbDeviceRequiresPermissionToBeAccessedException() {
            super("The USB device requires the user to grant permission to be used");
        }
    }
}
