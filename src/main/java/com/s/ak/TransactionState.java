/*
 * An enum with one constant, ABORTED, which a new TransactionStore's terminal state reads.
 */
package com.s.ak;

public enum TransactionState {
    ABORTED
}
