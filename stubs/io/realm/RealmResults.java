/*
 * Stand-in for Realm 1.x (io.realm.RealmResults), written for this project: live results of a query
 * on the in-memory object store that replaces Realm's native database.
 */
package io.realm;

import java.lang.reflect.Field;
import java.util.AbstractList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Live results: each read runs the query against the store as it is at that moment, so rows written
 * or deleted later show up. The elements are the managed rows.
 */
public class RealmResults<E extends RealmObject> extends AbstractList<E> {

    private final RealmQuery<E> query;
    private final Field[] sortFields;
    private final Sort[] sortOrders;

    RealmResults(RealmQuery<E> query, Field[] sortFields, Sort[] sortOrders) {
        this.query = query;
        this.sortFields = sortFields;
        this.sortOrders = sortOrders;
    }

    @Override
    public E get(int location) {
        return rows().get(location);
    }

    @Override
    public int size() {
        return rows().size();
    }

    /**
     * Deletes every matching row. Must be called inside a write transaction.
     *
     * @return true when rows were deleted
     */
    public boolean deleteAllFromRealm() {
        Realm.Store store = query.getRealm().store;
        synchronized (store) {
            store.checkWrite();
            List<E> rows = rows();
            for (E row : rows) {
                store.delete(row);
            }
            return !rows.isEmpty();
        }
    }

    /**
     * Deletes the first matching row, if any. Must be called inside a write transaction.
     *
     * @return true when a row was deleted
     */
    public boolean deleteFirstFromRealm() {
        Realm.Store store = query.getRealm().store;
        synchronized (store) {
            store.checkWrite();
            List<E> rows = rows();
            if (rows.isEmpty()) {
                return false;
            }
            store.delete(rows.get(0));
            return true;
        }
    }

    /**
     * Runs the query and sorts the rows (stable, nulls first when ascending).
     */
    private List<E> rows() {
        List<E> rows = query.evaluate();
        if (sortFields.length > 0) {
            Collections.sort(rows, new Comparator<E>() {
                @Override
                @SuppressWarnings("unchecked")
                public int compare(E lhs, E rhs) {
                    for (int i = 0; i < sortFields.length; i++) {
                        Comparable<Object> left = (Comparable<Object>) Realm.get(sortFields[i], lhs);
                        Object right = Realm.get(sortFields[i], rhs);
                        int result;
                        if (left == null || right == null) {
                            result = left == null ? (right == null ? 0 : -1) : 1;
                        } else {
                            result = left.compareTo(right);
                        }
                        if (result != 0) {
                            return sortOrders[i] == Sort.DESCENDING ? -result : result;
                        }
                    }
                    return 0;
                }
            });
        }
        return rows;
    }
}
