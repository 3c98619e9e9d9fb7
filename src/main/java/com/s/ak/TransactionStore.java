/*
 * Keeps a shared transaction record that getInstance creates on its first call. distribute splits
 * an incoming key-to-byte-array map between billingEntries and primary by looking each key up in
 * keys. setBody and setHeader store copies of raw byte data, and setTerminal records the final
 * state. reset empties both maps and drops body and header but leaves terminal and keys as they
 * are, so the previous state carries over until setTerminal is called again.
 */
package com.s.ak;

import com.visa.vac.tc.emvconverter.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class TransactionStore {
	private static TransactionStore instance;
	private HashMap<String, byte[]> primary = null;
	private HashMap<String, byte[]> billingEntries = null;
	private String label = null;
	/**
	 * This starts as ABORTED, and reset does not change it.
	 */
	private TransactionState terminal = TransactionState.ABORTED;
	private byte[] body;
	private byte[] header;
	private static int seq = 1;
	private static int counter;

	static {
		int start = 1 + 113;
		counter = start % 128;
		if (start % 2 != 0) {
			throw null;
		}
	}
	
    ArrayList<String> keys = new LookupList();
	
	/**
	 * Both maps exist from construction and are only ever cleared later, so their getters never
	 * return null.
	 */
	TransactionStore() {
		primary = new HashMap<String, byte[]>();
    	billingEntries = new HashMap<String, byte[]>();
	}
	
    public static TransactionStore getInstance() {
    	int next = counter + 89;
    	seq = next % 128;
    	if (next % 2 == 0) {
    		int fault = 6 / 0;
    	}
    	
    	if (instance != null) {
    		return instance;
    	}
    	instance = new TransactionStore();
    	next = seq + 109;
    	counter = next % 128;
    	return instance;
    }
    
    public TransactionState getTerminal() {
    	seq = (counter + 95) % 128;
    	
    	return terminal;
    }
    
    public void setTerminal(TransactionState a) {
    	seq = (counter + 3) % 128;
    	terminal = a;
    	int next = seq + 25;
    	counter = next % 128;
    	if (next % 2 != 0) {
    		throw null;
    	}
    }
    
    public HashMap<String, byte[]> getPrimary() {
    	int next = seq + 79;
    	counter = next % 128;
    	HashMap<String, byte[]> result = primary;
    	if (next % 2 != 0) {
    		int fault = 36 / 0;
    	}
    	
    	return result;
    }

    // Entries whose key is listed in keys go to billingEntries, all others to primary.
    public void distribute(HashMap<String, byte[]> map) {
    	seq = (counter + 77) % 128;
    	
        for (Map.Entry<String, byte[]> entry : map.entrySet()) {
        	seq = (counter + 87) % 128;
        	
            // put overwrites a repeated key and nothing is removed beforehand, so entries from
            // earlier calls stay in both maps until reset.
            if (keys.contains(entry.getKey())) {
                billingEntries.put(entry.getKey(), entry.getValue());
            } else {
                primary.put(entry.getKey(), entry.getValue());
            }
        }
        
        int next = counter + 121;
        seq = next % 128;
        if (next % 2 == 0) {
        	int fault = 2 / 0;
        }
    }
    
    public HashMap<String, byte[]> getBillingEntries() {
    	int current = seq;
    	int next = current + 43;
    	counter = next % 128;
    	if (next % 2 != 0) {
    		throw null;
    	}
    	HashMap<String, byte[]> result = billingEntries;
    	counter = (current + 13) % 128;
    	
    	return result;
    	
    }
    
    public void reset() {
    	counter = (seq + 23) % 128;
    	
        // The maps are cleared in place, so any map a caller already got from getPrimary or
        // getBillingEntries becomes empty as well.
        primary.clear();
        billingEntries.clear();
        body = null;
        header = null;
        counter = (seq + 63) % 128;
    }
    
    public void setBody(byte[] body) {
    	seq = (counter + 51) % 128;
    	
        // Copying the input keeps later changes to the caller's array out of the stored body; a
        // null argument fails at body.length.
        this.body = new byte[body.length];
        Utils.arrayCopy(body, (short) 0, this.body, (short) 0, (short) body.length);
    }
    
    // Keeps two bytes of the given data, normally the trailing two.
    public void setHeader(byte[] body) {
    	int offset;
    	if (body.length > 2) {
    		int current = seq;
    		int next = current + 103;
    		counter = next % 128;
    		// In the body.length - 2 case, a 5-byte input gives offset 3, so bytes 3 and 4 are
    		// kept.
    		offset = (next % 2 != 0) ? (body.length + 4) : (body.length - 2);
    		current += 35;
    		counter = current % 128;
    	} else {
    		// Inputs of two bytes or fewer are read from index 0, so a 2-byte input is kept whole.
    		offset = 0;
    	}
    	
        // Each call makes a new two-byte array, which replaces any earlier header.
        this.header = new byte[2];
        Utils.arrayCopy(body, (short) offset, this.header, (short) 0, (short) 2);
    }
    
}
