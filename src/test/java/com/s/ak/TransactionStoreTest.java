/*
 * Tests the TransactionStore singleton and the shared DataStore. The first test checks how
 * distribute splits keys between the billing and primary maps, that a later call overwrites
 * existing keys, and that reset empties both maps. The second reads private fields by reflection
 * to check what setBody and setHeader keep. The third checks a new store's terminal state and that
 * DataStore instances are shared.
 */
package com.s.ak;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

public class TransactionStoreTest {
    /**
     * Reads a private byte-array field by name through reflection, because the store has no getter
     * for it; a wrong name throws NoSuchFieldException.
     */
    private static byte[] field(TransactionStore store, String name) throws Exception {
        Field field = TransactionStore.class.getDeclaredField(name);
        field.setAccessible(true);
        return (byte[]) field.get(store);
    }

    @Test
    public void distributeSendsLookupKeysToBillingAndTheRestToPrimary() {
        TransactionStore store = TransactionStore.getInstance();
        // The store is a singleton shared across tests, so it is reset to drop entries left by
        // other tests.
        store.reset();
        HashMap<String, byte[]> first = new HashMap<>();
        // Of these seven keys the test expects exactly AA, DF01, DF02 and DF03 in billing, so 00AA
        // and the lower-case df01 land in primary with 9F02, and the match is exact and
        // case-sensitive.
        for (String key : new String[] {"AA", "DF01", "DF02", "DF03", "9F02", "00AA", "df01"}) {
            first.put(key, new byte[] {1});
        }
        store.distribute(first);
        HashMap<String, byte[]> later = new HashMap<>();
        later.put("DF02", new byte[] {2});
        later.put("9F02", new byte[] {2});
        // The second call only updates DF02 and 9F02, so the sizes stay four and three while the
        // values become 2, showing that distribute adds to the earlier entries.
        store.distribute(later);

        assertSame(store, TransactionStore.getInstance());
        Map<String, byte[]> billing = store.getBillingEntries();
        assertEquals(4, billing.size());
        assertTrue(billing.keySet().containsAll(java.util.Arrays.asList("AA", "DF01", "DF02", "DF03")));
        assertArrayEquals(new byte[] {2}, billing.get("DF02"));
        Map<String, byte[]> primary = store.getPrimary();
        assertEquals(3, primary.size());
        assertArrayEquals(new byte[] {2}, primary.get("9F02"));

        store.reset();
        // Maps fetched before reset are empty afterwards, so the getters hand out the live maps
        // rather than copies.
        assertTrue(billing.isEmpty() && primary.isEmpty());
    }

    @Test
    public void bodyIsCopiedAndHeaderKeepsTwoBytes() throws Exception {
        TransactionStore store = TransactionStore.getInstance();
        byte[] body = {1, 2, 3, 4, 5};
        store.setBody(body);
        // Changing the caller's array after setBody must leave the stored body unchanged, so the
        // store keeps its own copy.
        body[0] = 9;
        assertArrayEquals(new byte[] {1, 2, 3, 4, 5}, field(store, "body"));

        // A six-byte header is cut to its last two bytes, 0x90 0x00, while a two-byte header is
        // kept whole.
        store.setHeader(new byte[] {1, 2, 3, 4, (byte) 0x90, 0x00});
        assertArrayEquals(new byte[] {(byte) 0x90, 0x00}, field(store, "header"));
        store.setHeader(new byte[] {0x6A, (byte) 0x82});
        assertArrayEquals(new byte[] {0x6A, (byte) 0x82}, field(store, "header"));
    }

    @Test
    public void terminalStateReadsAbortedUntilSetAndDataStoreIsShared() {
        // A freshly constructed store, not the singleton, reads ABORTED before any terminal state
        // is set.
        assertEquals(TransactionState.ABORTED, new TransactionStore().getTerminal());
        DataStore.getInstance().getStore().put("9F02", new byte[] {1});
        assertSame(DataStore.getInstance(), DataStore.getInstance());
        assertArrayEquals(new byte[] {1}, DataStore.getInstance().getStore().get("9F02"));
    }
}
