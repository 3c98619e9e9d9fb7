/*
 * Routes a print job to ThermalPrintExecutor according to the printer's connection: Bluetooth, TCP
 * for Ethernet or Wi-Fi, or USB. Only the Epson, ESC POS and Star Micronics protocols print.
 * Computer Driver, a null protocol or a null connection return without printing. Each call builds
 * a fresh thermal executor.
 */
package com.solrizo.android;

import android.content.Context;

public class PrintExecutor {
    private Context context;
    
    public PrintExecutor(Context context) {
        this.context = context;
    }

    /**
     * Errors from the thermal executor reach the caller unchanged.
     */
    public void print(byte[] printBytes, Printer printer, boolean isTest) throws Throwable {
        if (Printer.Protocol.EPSON.equals(printer.protocol) || Printer.Protocol.ESC_POS.equals(printer.protocol) || Printer.Protocol.STAR_MICRONICS.equals(printer.protocol)) {
            ThermalPrintExecutor thermalPrintExecutor  = new ThermalPrintExecutor(context);
            if (Printer.Connection.BLUETOOTH.equals(printer.connection)) {
                thermalPrintExecutor.printBluetooth(printer, printBytes, isTest);
            } else if (Printer.Connection.ETHERNET_WIFI.equals(printer.connection)) {
                thermalPrintExecutor.printTCP(printer, printBytes, isTest);
            } else if (Printer.Connection.USB.equals(printer.connection)) {
                thermalPrintExecutor.printUSB(printer, printBytes, isTest);
            }
        }
    }
    
}
