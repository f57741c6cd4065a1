// Stand-in for SAL's transaction template: the in-memory store has no transactions, so it runs the work.
package com.atlassian.sal.api.transaction;

public class TransactionTemplate {

    public <T> T execute(TransactionCallback<T> callback) {
        return callback.doInTransaction();
    }

}
