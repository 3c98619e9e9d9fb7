/*
 * Checks that profile models parsed from JSON with Gson compare by value. Two parses of the same
 * text must be equal with equal hash codes, and a parse of text that differs in one field must not
 * be equal. The one test runs this over product, transaction profile, manifest and module JSON.
 */
package com.gardatia.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import com.google.gson.Gson;

import org.junit.Test;

public class ProfileJsonTest {
    private static final Gson GSON = new Gson();
    private static final String PRODUCT = "{\"aid\": \"A0000000031010\", \"minlen\": 7, \"product\": \"credit\","
            + " \"asi\": true, \"kernelID\": \"03\", \"data\": [\"9F02\", \"9F03\"]}";

    /**
     * Parsing twice makes the equality check compare two distinct objects rather than one
     * reference, and other must differ in a field that equality takes into account.
     */
    private static void sameJsonEqualOtherJsonNot(Class<?> type, String json, String other) {
        Object first = GSON.fromJson(json, type);
        Object second = GSON.fromJson(json, type);
        assertEquals(first, second);
        assertEquals(first.hashCode(), second.hashCode());
        assertNotEquals(first, GSON.fromJson(other, type));
    }

    @Test
    public void modelsReadFromJsonCompareByValue() {
        // The product is varied once inside its data list and once in a number, so both kinds of
        // field must count.
        sameJsonEqualOtherJsonNot(ProductConfig.class, PRODUCT, PRODUCT.replace("9F03", "9F1A"));
        sameJsonEqualOtherJsonNot(ProductConfig.class, PRODUCT, PRODUCT.replace("\"minlen\": 7", "\"minlen\": 5"));
        String profile = "{\"transactionType\": [\"TRANSACTION_TYPE_PURCHASE\"], \"supportedCombinations\": [" + PRODUCT + "]}";
        sameJsonEqualOtherJsonNot(TransactionProfile.class, profile, profile.replace("A0000000031010", "A0000000041010"));
        sameJsonEqualOtherJsonNot(SDKs.class, "{\"MANIFEST\": {\"kernel\": [\"1.0\", \"2.0\"]}}",
                "{\"MANIFEST\": {\"kernel\": [\"1.0\"]}}");
        String module = "{\"name\": \"emv\", \"tag\": \"9F06\", \"update\": \"https://updates.example/emv\","
                + " \"value\": \"1\", \"defaultValue\": \"0\", \"remove\": false}";
        sameJsonEqualOtherJsonNot(ModuleInfo.class, module, module.replace("false", "true"));
    }
}
