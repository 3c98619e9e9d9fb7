/*
 * Holds one shared map from string keys to byte arrays. getInstance creates the single DataStore
 * on its first call and returns that same object afterwards, and getStore hands out the map
 * itself, so callers read and change it in place.
 */
package com.s.ak;

import java.util.HashMap;

public class DataStore {
	private static DataStore instance;
	private static int tick;
	/**
	 * This map is never reassigned, so every getStore call returns the same map.
	 */
	private HashMap<String, byte[]> store = new HashMap<String, byte[]>();
	private static int state = 1;

	static {
		state = (115 % 128);
		if (115 % 2 == 0) {
			throw null;
		}
	}
	
    private DataStore() {
    }
    
    public static DataStore getInstance() {
    	int next = state + 51;
    	tick = next % 128;
    	
        if (instance == null) {
    		instance = new DataStore();
        }
        DataStore result = instance;
        
        state = (tick + 15) % 128;
        
        return result;
    }
    
    public HashMap<String, byte[]> getStore() {
    	int current = tick;
    	state = (current + 101) % 128;
    	HashMap<String, byte[]> result = store;
    	
    	int next = current + 65;
    	state = next % 128;
    	if (next % 2 == 0) {
    		throw null;
    	}
    		
    	return result;
    }
}
