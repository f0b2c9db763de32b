/*
 * Stand-in for Realm 1.x (io.realm.RealmQuery), written for this project: a query over one model's
 * rows in the in-memory object store that replaces Realm's native database.
 */
package io.realm;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Conditions on the rows of one model class. There is no background thread, so the async variants
 * return results that are already loaded.
 */
public class RealmQuery<E extends RealmObject> {

    private final Realm realm;
    private final Class<?> modelClass;
    private final List<Field> fields = new ArrayList<>();
    private final List<Object> values = new ArrayList<>();

    RealmQuery(Realm realm, Class<E> clazz) {
        this.realm = realm;
        this.modelClass = Realm.modelClass(clazz);
    }

    /**
     * Keeps the rows whose field equals value (null matches null).
     */
    public RealmQuery<E> equalTo(String fieldName, String value) {
        fields.add(Realm.field(modelClass, fieldName));
        values.add(value);
        return this;
    }

    public RealmResults<E> findAll() {
        return new RealmResults<>(this, new Field[0], new Sort[0]);
    }

    public RealmResults<E> findAllSorted(String fieldName, Sort sortOrder) {
        return findAllSorted(new String[]{fieldName}, new Sort[]{sortOrder});
    }

    /**
     * Sorted by fieldNames[0] in sortOrders[0], ties broken by the later pairs.
     */
    public RealmResults<E> findAllSorted(String[] fieldNames, Sort[] sortOrders) {
        Field[] sortFields = new Field[fieldNames.length];
        for (int i = 0; i < fieldNames.length; i++) {
            sortFields[i] = Realm.field(modelClass, fieldNames[i]);
            Class<?> type = sortFields[i].getType();
            if (!type.isPrimitive() && !Comparable.class.isAssignableFrom(type)) {
                throw new IllegalArgumentException("Field '" + fieldNames[i] + "' can't be sorted");
            }
        }
        return new RealmResults<>(this, sortFields, sortOrders);
    }

    public RealmResults<E> findAllAsync() {
        return findAll();
    }

    public RealmResults<E> findAllSortedAsync(String fieldName, Sort sortOrder) {
        return findAllSorted(fieldName, sortOrder);
    }

    public RealmResults<E> findAllSortedAsync(String[] fieldNames, Sort[] sortOrders) {
        return findAllSorted(fieldNames, sortOrders);
    }

    /**
     * Returns the first matching row, or null when none matches.
     */
    public E findFirst() {
        List<E> rows = evaluate();
        return rows.isEmpty() ? null : rows.get(0);
    }

    public E findFirstAsync() {
        return findFirst();
    }

    public long count() {
        return evaluate().size();
    }

    Realm getRealm() {
        return realm;
    }

    /**
     * The matching rows as the store holds them now, in insertion order.
     */
    @SuppressWarnings("unchecked")
    List<E> evaluate() {
        realm.checkOpen();
        List<E> matches = new ArrayList<>();
        synchronized (realm.store) {
            for (RealmObject row : realm.store.table(modelClass)) {
                boolean match = true;
                for (int i = 0; i < fields.size() && match; i++) {
                    Object value = Realm.get(fields.get(i), row);
                    match = value == null ? values.get(i) == null : value.equals(values.get(i));
                }
                if (match) {
                    matches.add((E) row);
                }
            }
        }
        return matches;
    }
}
