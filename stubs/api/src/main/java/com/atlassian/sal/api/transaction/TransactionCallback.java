// Stand-in for SAL's transaction callback: the work to run in a transaction.
package com.atlassian.sal.api.transaction;

public interface TransactionCallback<T> {

    T doInTransaction();

}
