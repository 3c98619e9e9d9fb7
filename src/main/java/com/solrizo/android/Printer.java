/*
 * Holds one printer's settings as public fields, plus enums for code table, font size, paper
 * width, protocol and connection. Each enum's toString gives its stored or display string, except
 * CodeTable, which gives its constant name and keeps a number and a description separately. A new
 * printer starts with 78 mm paper, normal font size and the PC437 code table. The copy constructor
 * copies every field but shares the category set.
 */
package com.solrizo.android;

import java.util.HashSet;
import java.util.Set;

public class Printer {
    public enum CodeTable {
        PC437(0, "PC437 (USA:Standard Europe)"),
        KATAKANA(1, "KATAKANA"),
        PC850(2, "PC850 (Multilingual)"),
        PC860(3, "PC860 (Portuguese)"),
        PC863(4, "PC863 (Canadian-French)"),
        PC865(5, "PC865 (Nordic)"),
        WPC1252(16, "WPC1252"),
        PC866(17, "PC866 (Cyrillic #2)"),
        PC852(18, "PC852 (Latin 2)"),
        PC858(19, "PC858 (Euro)");
        
        /**
         * The code-table number is separate from ordinal(). The numbers jump from 5 (PC865) to 16
         * (WPC1252), so PC858 has ordinal 9 but number 19.
         */
        private final int decimal;
        private final String description;

        CodeTable(int decimal, String description) {
            this.decimal = decimal;
            this.description = description;
        }

        public int getDecimal() {
            return decimal;
        }
    
        public String getDescription() {
            return description;
        }
    
        /**
         * Returns the constant name, such as PC850. getDescription gives the longer label.
         */
        @Override
        public String toString() {
            return this.name();
        }
    }

    public enum FontSize {
        NORMAL("NORMAL"),
        EMPHASIZE("EMPHASIZE"),
        DOUBLE_HEIGHT("DOUBLE_HEIGHT"),
        DOUBLE_WIDTH("DOUBLE_WIDTH");
        
        private final String fontSizeString;

        FontSize(String fontSizeString) {
            this.fontSizeString = fontSizeString;
        }

        @Override
        public String toString() {
            return fontSizeString;
        }
    }

    public enum PaperWidth {
        TWO_INCHES_58_MM("two_inches_58_mm"), 
        THREE_INCHES_78_MM("three_inches_78_mm"), 
        FOUR_INCHES_112_MM("four_inches_112_mm");
        
        private final String paperWidthString;

        PaperWidth(String paperWidthString) {
            this.paperWidthString = paperWidthString;
        }

        @Override
        public String toString() {
            return paperWidthString;
        }

        /**
         * Lists the constants in the same order as values() and returns a new array on each call.
         */
        public static PaperWidth[] getAll() {
            return new PaperWidth[]{TWO_INCHES_58_MM, THREE_INCHES_78_MM, FOUR_INCHES_112_MM};
        }
    }

    /**
     * PrintExecutor prints only the last three of these. COMPUTER_DRIVER is never routed there.
     */
    public enum Protocol {
        COMPUTER_DRIVER("Computer Driver"), 
        EPSON("Epson"),
        ESC_POS("ESC POS"), 
        STAR_MICRONICS("Star Micronics");

        private final String protocolString;

        Protocol(String protocolString) {
            this.protocolString = protocolString;
        }

        @Override
        public String toString() {
            return protocolString;
        }
    }
    
    public enum Connection {
        BLUETOOTH("bluetooth"), 
        ETHERNET_WIFI("ethernet / wifi"),
        USB("usb");
        
        private final String connectionString;

        Connection(String connectionString) {
            this.connectionString = connectionString;
        }

        @Override
        public String toString() {
            return connectionString;
        }
    }
    
    public String _id;
    public String restaurantId;
    public long creationTime;
    public long lastEditTime;
    public String name;
    public String type;
    public String model;
    public String firmware;
    public Connection connection;
    public String ip;
    public String mac;
    /**
     * Defaults apply only to the no-argument constructor. The copy constructor overwrites them,
     * including with null.
     */
    public PaperWidth paperWidth = PaperWidth.THREE_INCHES_78_MM;
    public boolean printOrders;
    public Set<String> printOnlyOrdersWithItemsFromCategoriesIds = new HashSet<String>();
    public Printer.Protocol protocol;
    public int charactersPerLine;
    public FontSize fontSize = FontSize.NORMAL;
    public CodeTable codeTable = CodeTable.PC437;

    public Printer() {
        
    }

    public Printer(Printer printerCopy) {
        this._id = printerCopy._id;
        this.restaurantId = printerCopy.restaurantId;
        this.name = printerCopy.name;
        this.creationTime = printerCopy.creationTime;
        this.lastEditTime = printerCopy.lastEditTime;
        this.model = printerCopy.model;
        this.firmware = printerCopy.firmware;
        this.paperWidth = printerCopy.paperWidth;
        this.printOrders = printerCopy.printOrders;
        // The same set object is shared, so adding a category id through the copy also changes the
        // original printer.
        this.printOnlyOrdersWithItemsFromCategoriesIds = printerCopy.printOnlyOrdersWithItemsFromCategoriesIds;
        this.fontSize = printerCopy.fontSize;
        this.codeTable = printerCopy.codeTable;
        this.protocol = printerCopy.protocol;
        this.connection = printerCopy.connection;
        this.ip = printerCopy.ip;
        this.mac = printerCopy.mac;
        this.type = printerCopy.type;
        this.charactersPerLine = printerCopy.charactersPerLine;
    }
}
