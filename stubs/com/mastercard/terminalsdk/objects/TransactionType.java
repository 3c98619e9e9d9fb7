package com.mastercard.terminalsdk.objects;

/**
 * Stand-in for the terminal SDK's transaction type, which no registry serves: the one value that
 * the app names.
 */
public enum TransactionType {
    TRANSACTION_TYPE_PURCHASE
}
