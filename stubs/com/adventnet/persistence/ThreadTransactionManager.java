// Stand-in for the outside JTA transaction manager: one transaction per thread, which suspend
// takes off the thread and resume puts back.
package com.adventnet.persistence;

import javax.transaction.Transaction;
import javax.transaction.TransactionManager;

public class ThreadTransactionManager implements TransactionManager {
    private final ThreadLocal<Transaction> current = new ThreadLocal<>();

    /**
     * Unlike JTA, begin always throws here, and commit and rollback only detach the thread's
     * transaction without finishing it.
     */
    @Override
    public void begin() {
        throw new UnsupportedOperationException("No transactions are started here");
    }

    @Override
    public void commit() {
        current.remove();
    }

    @Override
    public int getStatus() {
        return current.get() == null ? javax.transaction.Status.STATUS_NO_TRANSACTION : javax.transaction.Status.STATUS_ACTIVE;
    }

    @Override
    public Transaction getTransaction() {
        return current.get();
    }

    @Override
    public void resume(Transaction txn) {
        current.set(txn);
    }

    @Override
    public void rollback() {
        current.remove();
    }

    @Override
    public void setRollbackOnly() {
    }

    @Override
    public void setTransactionTimeout(int seconds) {
    }

    @Override
    public Transaction suspend() {
        Transaction txn = current.get();
        current.remove();
        return txn;
    }
}
