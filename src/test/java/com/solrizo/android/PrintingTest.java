/*
 * Drives the print bridge that MainActivity gives its WebView under the name "android", and checks
 * what reaches each kind of printer. For network printers that is bytes on a loopback server
 * socket; for Bluetooth, the sink of a shadowed socket; for USB, the buffer of a shadowed bulk
 * transfer. The two nested shadows record into static volatile fields: the app's print threads
 * write them and the test thread reads them, so setUp clears the socket, the refusal and the sent
 * bytes before each test. Failures are read from the script the app evaluates in the page, found
 * by polling with waitFor while the main looper runs.
 */
package com.solrizo.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.solrizo.android.Waiting.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Looper;
import android.os.Parcelable;
import android.webkit.WebView;

import io.waiter.android.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBluetoothSocket;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowUsbDeviceConnection;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.Arrays;

/**
 * Registering both shadows makes every BluetoothSocket and UsbDeviceConnection that the app
 * creates during these tests go through the recording classes below.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {PrintingTest.KeptBluetoothSocket.class, PrintingTest.KeptUsbConnection.class})
public class PrintingTest {
    // RECEIPT and RECEIPT_JSON must hold the same values in the same order. The bridge takes the
    // JSON text, while the assertions compare against the byte array.
    private static final byte[] RECEIPT = {27, 64, 72, 105, 10, 29, 86, 0};
    private static final String RECEIPT_JSON = "[27, 64, 72, 105, 10, 29, 86, 0]";

    /** Keeps the socket that the app makes, so that a test can read what was written to it. */
    @Implements(BluetoothSocket.class)
    public static class KeptBluetoothSocket extends ShadowBluetoothSocket {
        /**
         * Set at the start of connect, before the refusal check, so a test can still inspect a
         * socket whose connect failed.
         */
        static volatile KeptBluetoothSocket last;
        /** What connecting throws, as when the printer is off. */
        static volatile IOException refusal;
        /**
         * Per instance and volatile, because the app closes the socket on its own thread and the
         * test reads the flag afterwards.
         */
        volatile boolean closed;

        @Override
        @Implementation
        protected void connect() throws IOException {
            last = this;
            if (refusal != null) {
                throw refusal;
            }
            super.connect();
        }

        @Override
        @Implementation
        protected void close() throws IOException {
            // Set before calling the shadow's close, so the call is recorded even if that close
            // throws.
            closed = true;
            super.close();
        }
    }

    /** Keeps what the last bulk transfer sent, and to which endpoint: the app closes the connection. */
    @Implements(UsbDeviceConnection.class)
    public static class KeptUsbConnection extends ShadowUsbDeviceConnection {
        static volatile byte[] sent;
        static volatile UsbEndpoint endpoint;

        @Override
        @Implementation
        protected int bulkTransfer(UsbEndpoint endpoint, byte[] buffer, int length, int timeout) {
            // Only the first length bytes are kept, and they are copied, so the record holds
            // exactly what was sent even if the app reuses the array or closes the connection.
            KeptUsbConnection.sent = Arrays.copyOf(buffer, length);
            KeptUsbConnection.endpoint = endpoint;
            // Returns the shadow's own result, so the app sees the transfer outcome it would have
            // seen without this override.
            return super.bulkTransfer(endpoint, buffer, length, timeout);
        }
    }

    private Application application;
    private WebView webview;
    private JavascriptInterface bridge;

    @Before
    public void setUp() {
        // These static fields outlive each test. A socket left over from an earlier test would
        // satisfy waitFor at once and hand the wrong bytes to the assertions.
        KeptBluetoothSocket.last = null;
        KeptBluetoothSocket.refusal = null;
        KeptUsbConnection.sent = null;
        // setup() runs the activity through create, start and resume, so the WebView and its
        // bridge exist before any test body runs.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        application = activity.getApplication();
        webview = activity.findViewById(R.id.webview);
        // This is the object the activity registered for page script under "android"; tests call
        // its methods directly, as the page would.
        bridge = (JavascriptInterface) shadowOf(webview).getJavascriptInterface("android");
    }

    // The ip is loopback, so network jobs reach the ServerSocket a test opens. The connection
    // value picks the transport and protocol picks how the job is handled, for example
    // "COMPUTER_DRIVER" sends nothing.
    private static String printer(String protocol, String connection) {
        return "{\"name\": \"Kitchen\", \"protocol\": \"" + protocol + "\", \"connection\": \"" + connection
                + "\", \"ip\": \"127.0.0.1\", \"mac\": \"00:11:22:33:44:55\"}";
    }

    // Waits until the app has evaluated any script in the page, then returns the latest one; this
    // is where the app reports print errors.
    private String awaitPageMessage() throws InterruptedException {
        waitFor(() -> shadowOf(webview).getLastEvaluatedJavascript() != null);
        return shadowOf(webview).getLastEvaluatedJavascript();
    }

    // Loops because a single read may return fewer bytes than asked for; it returns once exactly
    // length bytes have arrived.
    private static byte[] read(InputStream in, int length) throws IOException {
        byte[] bytes = new byte[length];
        int read = 0;
        while (read < length) {
            read += in.read(bytes, read, length - read);
        }
        return bytes;
    }

    @Test
    public void networkPrinterGetsTheBytesOnPort9100AndComputerDriverPrintsNothing() throws Throwable {
        // Backlog 1 on the loopback address and port 9100, the port the app dials for network
        // printers, as the unreachable-printer message shows.
        try (ServerSocket printerPort = new ServerSocket(9100, 1, InetAddress.getLoopbackAddress())) {
            // With a 5 s timeout, accept throws instead of hanging when the app never connects.
            printerPort.setSoTimeout(5000);
            bridge.print(RECEIPT_JSON, printer("ESC_POS", "ETHERNET_WIFI"));
            try (Socket connection = printerPort.accept()) {
                // readAllBytes returns only at end of stream, so this also requires the app to
                // close its socket after writing.
                assertArrayEquals(RECEIPT, connection.getInputStream().readAllBytes());
            }

            // a copy of the printer prints as the printer does
            new PrintExecutor(application).print(RECEIPT, new Printer(new com.google.gson.Gson().fromJson(
                    printer("ESC_POS", "ETHERNET_WIFI"), Printer.class)), false);
            try (Socket connection = printerPort.accept()) {
                assertArrayEquals(RECEIPT, connection.getInputStream().readAllBytes());
            }

            // A COMPUTER_DRIVER printer with the same address must open no connection to the port.
            new PrintExecutor(application).print(RECEIPT, new com.google.gson.Gson().fromJson(
                    printer("COMPUTER_DRIVER", "ETHERNET_WIFI"), Printer.class), false);
            // Here a timed-out accept is the passing outcome. A connection within 300 ms reaches
            // the throw and fails the test.
            printerPort.setSoTimeout(300);
            try (Socket unexpected = printerPort.accept()) {
                throw new AssertionError("a COMPUTER_DRIVER printer was sent bytes");
            } catch (SocketTimeoutException expected) {
            }
        }
    }

    @Test
    public void unreachableNetworkPrinterReachesThePage() throws Exception {
        bridge.print(RECEIPT_JSON, printer("EPSON", "ETHERNET_WIFI"));

        assertTrue(awaitPageMessage().contains("error: `Printer Kitchen is not reachable at the IP address 127.0.0.1:9100`"));
    }

    @Test
    public void bluetoothPrinterGetsTheBytesOverRfcomm() throws Exception {
        // The adapter is enabled and both permissions are granted, so the app goes straight to
        // connecting rather than asking.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf(application).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);

        bridge.print(RECEIPT_JSON, printer("STAR_MICRONICS", "BLUETOOTH"));
        // Connecting happens on the app's own thread; a non-null last means the socket exists and
        // the bytes can be read from its sink.
        waitFor(() -> KeptBluetoothSocket.last != null);

        // Reads exactly RECEIPT.length bytes, so any bytes the app writes after them go unchecked.
        assertArrayEquals(RECEIPT, read(KeptBluetoothSocket.last.getOutputStreamSink(), RECEIPT.length));
    }

    @Test
    public void aBluetoothPrinterThatDoesNotAnswerReachesThePageAndItsSocketIsClosed() throws Exception {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf(application).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
        // Every connect in this test throws this exception, as when the printer is off.
        KeptBluetoothSocket.refusal = new IOException("read failed, socket might closed or timeout");

        bridge.print(RECEIPT_JSON, printer("ESC_POS", "BLUETOOTH"));

        // The exception's own message must reach the page.
        assertTrue(awaitPageMessage().contains("read failed, socket might closed or timeout"));
        // The socket recorded just before the throw must have been closed by the app after its
        // connect failed.
        assertTrue(KeptBluetoothSocket.last.closed);
    }

    @Test
    public void bluetoothOffReachesThePage() throws Exception {
        // Without setEnabled(true), the adapter reads as disabled here, as the expected message
        // shows.
        bridge.print(RECEIPT_JSON, printer("ESC_POS", "BLUETOOTH"));

        assertTrue(awaitPageMessage().contains("error: `Bluetooth is disabled`"));
    }

    @Test
    public void withoutBluetoothPermissionsThePermissionActivityAsksThenPrints() throws Exception {
        // Bluetooth is on but neither permission is held, so the app must start
        // BluetoothPermissionsActivity instead of connecting.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        bridge.print(RECEIPT_JSON, printer("ESC_POS", "BLUETOOTH"));
        waitFor(() -> shadowOf(application).peekNextStartedActivity() != null);
        // This intent is kept and used to build the activity twice, so both runs carry the same
        // print job.
        Intent started = shadowOf(application).getNextStartedActivity();
        assertEquals(BluetoothPermissionsActivity.class.getName(), started.getComponent().getClassName());

        String[] bluetooth = {Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT};
        int[] granted = {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED};

        // one of the two refused: a toast names it, nothing prints
        BluetoothPermissionsActivity refused = Robolectric.buildActivity(BluetoothPermissionsActivity.class, started).setup().get();
        // Building the activity requests both permissions in one call.
        assertArrayEquals(bluetooth, shadowOf(refused).getLastRequestedPermission().requestedPermissions);
        // Only CONNECT is held, although the result array below reports both as granted. The toast
        // names SCAN, so the outcome follows the permissions the application holds, not the grant
        // array.
        shadowOf(application).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        refused.onRequestPermissionsResult(1, bluetooth, granted);
        assertEquals("android.permission.BLUETOOTH_SCAN permission required", ShadowToast.getTextOfLatestToast());
        // Still null means no socket was connected for the refused run.
        assertNull(KeptBluetoothSocket.last);
        assertTrue(refused.isFinishing());

        // both held: the same bytes print
        BluetoothPermissionsActivity allowed = Robolectric.buildActivity(BluetoothPermissionsActivity.class, started).setup().get();
        // Both permissions are now held, and the same intent replays the job from the first print
        // call.
        shadowOf(application).grantPermissions(bluetooth);
        allowed.onRequestPermissionsResult(1, bluetooth, granted);
        assertArrayEquals(RECEIPT, read(KeptBluetoothSocket.last.getOutputStreamSink(), RECEIPT.length));
        assertTrue(allowed.isFinishing());
    }

    // Builds a device with one configuration, one interface and two bulk endpoints. Bit 0x80 of an
    // endpoint address marks direction IN, so 0x81 is IN and 0x02 is OUT; the last assertion uses
    // that to check which endpoint received the bytes.
    private static UsbDevice usbPrinter() {
        UsbEndpoint in = new UsbEndpoint(0x81, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0);
        UsbEndpoint out = new UsbEndpoint(0x02, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0);
        UsbInterface usbInterface = new UsbInterface(0, 0, "printer", 7, 1, 2);
        usbInterface.setEndpoints(new Parcelable[] {in, out});
        UsbConfiguration configuration = new UsbConfiguration(1, "printer", 0, 0);
        configuration.setInterfaces(new Parcelable[] {usbInterface});
        // The serial reader below returns "1", the same serial passed to the Builder.
        return new UsbDevice.Builder("/dev/bus/usb/001/002", 0x04b8, 0x0e15, 0, 0, 0, "Maker", "Printer", "1.0",
                new UsbConfiguration[] {configuration}, "1", false, false, false, false, false)
                .build(new IUsbSerialReader.Stub() {
                    @Override
                    public String getSerial(String packageName) {
                        return "1";
                    }
                });
    }

    @Test
    public void usbWithoutADeviceReachesThePage() throws Exception {
        // No device has been added to the UsbManager, so the app finds nothing to print to.
        bridge.print(RECEIPT_JSON, printer("ESC_POS", "USB"));

        assertTrue(awaitPageMessage().contains("error: `No USB device connected`"));
    }

    @Test
    public void usbAsksForPermissionAndTheGrantPrintsByOneBulkTransfer() throws Exception {
        UsbManager usbManager = (UsbManager) application.getSystemService(Context.USB_SERVICE);
        UsbDevice device = usbPrinter();
        // false means the app lacks permission for the device, so it must request it.
        shadowOf(usbManager).addOrUpdateUsbDevice(device, false);

        // The first job carries two bytes, so the test can later see them replaced.
        bridge.print("[1, 2]", printer("ESC_POS", "USB"));
        // PendingIntent matching compares action, package and request code but not extras. This
        // intent therefore finds the app's permission request whatever bytes it carries.
        Intent request = new Intent(ThermalPrintExecutor.ACTION_USB_PERMISSION).setPackage(application.getPackageName());
        // FLAG_NO_CREATE returns null until the app has made its request, so this polls for the
        // request without creating one.
        waitFor(() -> PendingIntent.getBroadcast(application, 0, request,
                PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_NO_CREATE) != null);
        PendingIntent permissionAnswer = PendingIntent.getBroadcast(application, 0, request,
                PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_NO_CREATE);
        // a second job before the answer: the answer carries its bytes
        bridge.print(RECEIPT_JSON, printer("ESC_POS", "USB"));
        // The saved intent now carries RECEIPT under "bytesToPrint" in place of the first job's
        // bytes, so the later job's bytes replace the earlier ones.
        waitFor(() -> Arrays.equals(RECEIPT, shadowOf(permissionAnswer).getSavedIntent().getByteArrayExtra("bytesToPrint")));

        // refused: a toast, nothing sent
        permissionAnswer.send(application, 0, new Intent().putExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false));
        // The receiver runs on the main looper, so it must be idled before the toast and the sent
        // bytes are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("USB device requires permission to be accessed", ShadowToast.getTextOfLatestToast());
        assertNull(KeptUsbConnection.sent);

        // granted: the same bytes go to the OUT endpoint
        shadowOf(usbManager).addOrUpdateUsbDevice(device, true);
        permissionAnswer.send(application, 0, new Intent().putExtra(UsbManager.EXTRA_PERMISSION_GRANTED, true));
        shadowOf(Looper.getMainLooper()).idle();
        // A single bulk transfer must carry the whole receipt.
        assertArrayEquals(RECEIPT, KeptUsbConnection.sent);
        assertEquals(UsbConstants.USB_DIR_OUT, KeptUsbConnection.endpoint.getDirection());
    }
}
