package com.solrizo.android;

import java.util.List;

public class Payment {
    public String currencyCode;
    public String _id;
    public String paymentId;
    public String mealId;
    public String restaurantId;
    public long creationTime;
    public long lastEditTime;
    public float amount;
    public List<String> itemstampsIds;

    /**
     * Returns how many minor-unit digits a currency uses. Listed codes give 0 (e.g. JPY 1500 has
     * no decimals); null or any other code gives 2 (e.g. EUR 12.50).
     */
    public static long getDefaultFractionDigits(String currencyCode) {
        long fractionDigits = 2L;

        if (currencyCode != null) {
            // Matching is case-sensitive, so "jpy" falls through to 2.
            switch (currencyCode) {
                case "JPY": // Japanese Yen
                case "KRW": // South Korean Won
                case "VND": // Vietnamese Dong
                case "IDR": // Indonesian Rupiah
                case "BIF": // Burundian Franc
                case "XOF": // West African CFA franc
                case "XPF": // CFP franc
                case "CLP": // Chilean Peso
                case "GNF": // Guinean Franc
                case "KMF": // Comorian Franc
                case "MGA": // Malagasy Ariary
                case "DJF": // Djiboutian Franc
                case "RWF": // Rwandan Franc
                case "VUV": // Vanuatu Vatu
                case "XAF": // Central African CFA Franc
                case "PYG": // Paraguayan Guarani
                    fractionDigits = 0L;
                    break;
            }
        }

        return fractionDigits;
    }
}
