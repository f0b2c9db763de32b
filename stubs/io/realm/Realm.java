/*
 * Stand-in for Realm 1.x (io.realm.Realm), written for this project: a small in-memory object store
 * that replaces Realm's native database, which can't load here. One store per configuration (per
 * database file path); every Realm instance opened on it sees the same rows.
 */
package io.realm;

import io.realm.annotations.PrimaryKey;
import io.realm.exceptions.RealmException;

import org.joda.time.DateTime;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * An open instance on a store. Rows are kept per model class (the class directly extending
 * RealmObject). Writes must happen inside a write transaction; one transaction at a time per store,
 * a transaction begun on another thread waits for the running one to end.
 */
public class Realm {

    /**
     * Work run inside a write transaction by executeTransaction.
     */
    public interface Transaction {
        void execute(Realm realm);
    }

    private static final Map<String, Store> STORES = new HashMap<>();
    private static final Map<Class<?>, List<Field>> FIELDS = new ConcurrentHashMap<>();
    private static RealmConfiguration defaultConfiguration;

    final Store store;
    private boolean closed;

    private Realm(Store store) {
        this.store = store;
    }

    public static void setDefaultConfiguration(RealmConfiguration configuration) {
        defaultConfiguration = configuration;
    }

    public static Realm getDefaultInstance() {
        if (defaultConfiguration == null) {
            throw new IllegalStateException("Call Realm.setDefaultConfiguration() first");
        }
        return getInstance(defaultConfiguration);
    }

    /**
     * Returns a new instance on the configuration's store, creating the store on first use.
     */
    public static Realm getInstance(RealmConfiguration configuration) {
        synchronized (STORES) {
            Store store = STORES.get(configuration.path);
            if (store == null) {
                store = new Store();
                STORES.put(configuration.path, store);
            }
            return new Realm(store);
        }
    }

    public void beginTransaction() {
        checkOpen();
        synchronized (store) {
            while (store.writer != null) {
                if (store.writerThread == Thread.currentThread()) {
                    throw new IllegalStateException("The Realm is already in a write transaction");
                }
                try {
                    store.wait();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    throw new RealmException("Interrupted while waiting for the write transaction", e);
                }
            }
            store.writer = this;
            store.writerThread = Thread.currentThread();
            store.saveSnapshot();
        }
    }

    public void commitTransaction() {
        checkOpen();
        endTransaction(false);
    }

    /**
     * Rolls back every change made since beginTransaction, including field changes on managed rows.
     */
    public void cancelTransaction() {
        checkOpen();
        endTransaction(true);
    }

    private void endTransaction(boolean rollBack) {
        synchronized (store) {
            if (store.writer != this) {
                throw new IllegalStateException("Not in a write transaction");
            }
            if (rollBack) {
                store.restoreSnapshot();
            }
            store.writer = null;
            store.writerThread = null;
            store.savedTables = null;
            store.savedValues = null;
            store.savedLists = null;
            store.notifyAll();
        }
    }

    public boolean isInTransaction() {
        synchronized (store) {
            return store.writer == this;
        }
    }

    /**
     * Runs transaction in a write transaction: committed when it returns, cancelled when it throws.
     */
    public void executeTransaction(Transaction transaction) {
        beginTransaction();
        try {
            transaction.execute(this);
            commitTransaction();
        } catch (RuntimeException | Error e) {
            if (isInTransaction()) {
                cancelTransaction();
            }
            throw e;
        }
    }

    /**
     * Closes this instance only (an open transaction of it is cancelled); the store stays.
     */
    public void close() {
        if (!closed) {
            if (isInTransaction()) {
                cancelTransaction();
            }
            closed = true;
        }
    }

    public boolean isClosed() {
        return closed;
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        checkOpen();
        return new RealmQuery<>(this, clazz);
    }

    /**
     * Adds a new row with default field values and returns it (managed).
     */
    @SuppressWarnings("unchecked")
    public <E extends RealmObject> E createObject(Class<E> clazz) {
        checkOpen();
        synchronized (store) {
            store.checkWrite();
            RealmObject row = newInstance(modelClass(clazz));
            store.add(row);
            return (E) row;
        }
    }

    /**
     * Stores a deep copy of object (nested objects and lists copied, managed ones kept) and returns
     * the stored row; object itself stays unmanaged. A taken primary key is a RealmException.
     */
    @SuppressWarnings("unchecked")
    public <E extends RealmObject> E copyToRealm(E object) {
        checkOpen();
        synchronized (store) {
            store.checkWrite();
            return (E) store.copyIn(object, false);
        }
    }

    /**
     * Like copyToRealm, but a row with the same primary key is overwritten in place.
     */
    @SuppressWarnings("unchecked")
    public <E extends RealmObject> E copyToRealmOrUpdate(E object) {
        checkOpen();
        primaryKeyOf(modelClass(object.getClass()));
        synchronized (store) {
            store.checkWrite();
            return (E) store.copyIn(object, true);
        }
    }

    /**
     * Returns a detached deep copy of a stored row.
     */
    @SuppressWarnings("unchecked")
    public <E extends RealmObject> E copyFromRealm(E realmObject) {
        checkOpen();
        synchronized (store) {
            return (E) copyOut(realmObject);
        }
    }

    /**
     * Returns detached deep copies of the rows, in order, in a new modifiable list.
     */
    @SuppressWarnings("unchecked")
    public <E extends RealmObject> List<E> copyFromRealm(Iterable<E> realmObjects) {
        checkOpen();
        List<E> copies = new ArrayList<>();
        synchronized (store) {
            for (E realmObject : realmObjects) {
                copies.add((E) copyOut(realmObject));
            }
        }
        return copies;
    }

    /**
     * Maps the JSON object's keys onto the fields of the same name, updating the row with the same
     * primary key or adding one. Bad JSON or values are a RealmException.
     */
    @SuppressWarnings("unchecked")
    public <E extends RealmObject> E createOrUpdateObjectFromJson(Class<E> clazz, String json) {
        checkOpen();
        Class<?> model = modelClass(clazz);
        primaryKeyOf(model);
        synchronized (store) {
            store.checkWrite();
            try {
                return (E) store.upsertJson(model, new JSONObject(json));
            } catch (JSONException e) {
                throw new RealmException("Could not map JSON onto " + model.getSimpleName(), e);
            }
        }
    }

    /**
     * createOrUpdateObjectFromJson for each object of a JSON array.
     */
    public <E extends RealmObject> void createOrUpdateAllFromJson(Class<E> clazz, String json) {
        checkOpen();
        Class<?> model = modelClass(clazz);
        primaryKeyOf(model);
        synchronized (store) {
            store.checkWrite();
            try {
                JSONArray array = new JSONArray(json);
                for (int i = 0; i < array.length(); i++) {
                    store.upsertJson(model, array.getJSONObject(i));
                }
            } catch (JSONException e) {
                throw new RealmException("Could not map JSON onto " + model.getSimpleName(), e);
            }
        }
    }

    void checkOpen() {
        if (closed) {
            throw new IllegalStateException("This Realm instance has already been closed");
        }
    }

    private static RealmObject copyOut(RealmObject source) {
        RealmObject copy = newInstance(modelClass(source.getClass()));
        for (Field field : fields(copy.getClass())) {
            set(field, copy, copyOutValue(get(field, source)));
        }
        return copy;
    }

    @SuppressWarnings("unchecked")
    private static Object copyOutValue(Object value) {
        if (value instanceof RealmObject) {
            return copyOut((RealmObject) value);
        } else if (value instanceof RealmList) {
            RealmList<RealmObject> list = new RealmList<>();
            for (RealmObject element : (RealmList<RealmObject>) value) {
                list.add(copyOut(element));
            }
            return list;
        } else if (value instanceof Date) {
            return new Date(((Date) value).getTime());
        }
        return value;
    }

    // Model reflection

    /**
     * The model class of clazz: itself or its ancestor that directly extends RealmObject.
     */
    static Class<?> modelClass(Class<?> clazz) {
        Class<?> model = clazz;
        while (model != null && model.getSuperclass() != RealmObject.class) {
            model = model.getSuperclass();
        }
        if (model == null) {
            throw new IllegalArgumentException(clazz.getName() + " is not a RealmObject model");
        }
        return model;
    }

    /**
     * The persisted fields of a model class: its own non-static, non-transient fields.
     */
    static List<Field> fields(Class<?> model) {
        List<Field> fields = FIELDS.get(model);
        if (fields == null) {
            fields = new ArrayList<>();
            for (Field field : model.getDeclaredFields()) {
                if (!Modifier.isStatic(field.getModifiers()) && !Modifier.isTransient(field.getModifiers())) {
                    field.setAccessible(true);
                    fields.add(field);
                }
            }
            FIELDS.put(model, fields);
        }
        return fields;
    }

    static Field field(Class<?> model, String name) {
        for (Field field : fields(model)) {
            if (field.getName().equals(name)) {
                return field;
            }
        }
        throw new IllegalArgumentException("Field '" + name + "' does not exist in " + model.getSimpleName());
    }

    /**
     * The @PrimaryKey field of a model class, or null.
     */
    static Field primaryKey(Class<?> model) {
        for (Field field : fields(model)) {
            if (field.isAnnotationPresent(PrimaryKey.class)) {
                return field;
            }
        }
        return null;
    }

    private static Field primaryKeyOf(Class<?> model) {
        Field key = primaryKey(model);
        if (key == null) {
            throw new IllegalArgumentException(model.getSimpleName() + " has no @PrimaryKey, it can't be updated");
        }
        return key;
    }

    static Object get(Field field, Object object) {
        try {
            return field.get(object);
        } catch (IllegalAccessException e) {
            throw new RealmException("Can't read " + field.getName(), e);
        }
    }

    static void set(Field field, Object object, Object value) {
        try {
            field.set(object, value);
        } catch (IllegalAccessException e) {
            throw new RealmException("Can't write " + field.getName(), e);
        }
    }

    static RealmObject newInstance(Class<?> model) {
        try {
            Constructor<?> constructor = model.getDeclaredConstructor();
            constructor.setAccessible(true);
            return (RealmObject) constructor.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new RealmException("Can't create " + model.getName(), e);
        }
    }

    /**
     * The rows of one configuration, per model class. Guarded by its own monitor.
     */
    static final class Store {
        private final Map<Class<?>, List<RealmObject>> tables = new HashMap<>();
        /** Instance and thread holding the write transaction, or null. */
        Realm writer;
        Thread writerThread;
        /** State at beginTransaction, restored by cancelTransaction. */
        Map<Class<?>, List<RealmObject>> savedTables;
        Map<RealmObject, Object[]> savedValues;
        Map<RealmList<?>, List<RealmObject>> savedLists;

        List<RealmObject> table(Class<?> model) {
            List<RealmObject> table = tables.get(model);
            if (table == null) {
                table = new ArrayList<>();
                tables.put(model, table);
            }
            return table;
        }

        /**
         * Throws unless the calling thread holds this store's write transaction.
         */
        void checkWrite() {
            if (writer == null || writerThread != Thread.currentThread()) {
                throw new IllegalStateException("Changing Realm data can only be done from inside a transaction");
            }
        }

        /**
         * Appends a row; a primary key value already in use is a RealmException.
         */
        void add(RealmObject row) {
            Class<?> model = modelClass(row.getClass());
            Field key = primaryKey(model);
            if (key != null && find(model, key, get(key, row)) != null) {
                throw new RealmException("Primary key value already exists: " + get(key, row));
            }
            table(model).add(row);
            row.store = this;
        }

        void delete(RealmObject row) {
            List<RealmObject> table = table(modelClass(row.getClass()));
            for (int i = 0; i < table.size(); i++) {
                if (table.get(i) == row) {
                    table.remove(i);
                    row.store = null;
                    return;
                }
            }
        }

        private RealmObject find(Class<?> model, Field key, Object value) {
            for (RealmObject row : table(model)) {
                Object rowValue = get(key, row);
                if (rowValue == null ? value == null : rowValue.equals(value)) {
                    return row;
                }
            }
            return null;
        }

        /**
         * Stores a copy of source (or returns it when already stored here). With update, a row with
         * the same primary key gets the values instead of causing an error.
         */
        RealmObject copyIn(RealmObject source, boolean update) {
            if (source.store == this) {
                return source;
            }
            Class<?> model = modelClass(source.getClass());
            Field key = primaryKey(model);
            RealmObject existing = update && key != null ? find(model, key, get(key, source)) : null;
            RealmObject target = existing != null ? existing : newInstance(model);
            for (Field field : fields(model)) {
                set(field, target, copyInValue(get(field, source), update));
            }
            if (existing == null) {
                add(target);
            }
            return target;
        }

        @SuppressWarnings("unchecked")
        private Object copyInValue(Object value, boolean update) {
            if (value instanceof RealmObject) {
                return copyIn((RealmObject) value, update);
            } else if (value instanceof RealmList) {
                RealmList<RealmObject> list = new RealmList<>();
                for (RealmObject element : (RealmList<RealmObject>) value) {
                    list.add(copyIn(element, update));
                }
                return list;
            } else if (value instanceof Date) {
                return new Date(((Date) value).getTime());
            }
            return value;
        }

        /**
         * Writes the JSON keys onto the row with the JSON's primary key value, or onto a new row.
         */
        RealmObject upsertJson(Class<?> model, JSONObject json) throws JSONException {
            Field key = primaryKey(model);
            RealmObject target = null;
            if (key != null) {
                if (!json.has(key.getName())) {
                    throw new RealmException("JSON has no primary key '" + key.getName() + "'");
                }
                target = find(model, key, jsonValue(key, json));
            }
            boolean isNew = target == null;
            if (isNew) {
                target = newInstance(model);
            }
            for (Field field : fields(model)) {
                if (json.has(field.getName())) {
                    set(field, target, jsonValue(field, json));
                }
            }
            if (isNew) {
                add(target);
            }
            return target;
        }

        private Object jsonValue(Field field, JSONObject json) throws JSONException {
            String name = field.getName();
            Class<?> type = field.getType();
            if (json.isNull(name)) {
                if (type.isPrimitive()) {
                    throw new RealmException("Field '" + name + "' can't be null");
                }
                return null;
            } else if (type == String.class) {
                return json.getString(name);
            } else if (type == int.class || type == Integer.class) {
                return json.getInt(name);
            } else if (type == long.class || type == Long.class) {
                return json.getLong(name);
            } else if (type == double.class || type == Double.class) {
                return json.getDouble(name);
            } else if (type == float.class || type == Float.class) {
                return (float) json.getDouble(name);
            } else if (type == boolean.class || type == Boolean.class) {
                return json.getBoolean(name);
            } else if (type == Date.class) {
                return jsonDate(name, json.get(name));
            } else if (RealmObject.class.isAssignableFrom(type)) {
                return upsertJson(modelClass(type), json.getJSONObject(name));
            } else if (type == RealmList.class) {
                Class<?> elementType = (Class<?>) ((ParameterizedType) field.getGenericType()).getActualTypeArguments()[0];
                JSONArray array = json.getJSONArray(name);
                RealmList<RealmObject> list = new RealmList<>();
                for (int i = 0; i < array.length(); i++) {
                    list.add(upsertJson(modelClass(elementType), array.getJSONObject(i)));
                }
                return list;
            }
            throw new RealmException("Field '" + name + "' has an unsupported type " + type.getSimpleName());
        }

        /**
         * A date is milliseconds (number or digits) or ISO 8601 text.
         */
        private static Date jsonDate(String name, Object value) {
            if (value instanceof Number) {
                return new Date(((Number) value).longValue());
            }
            String text = value.toString();
            try {
                if (text.matches("-?\\d+")) {
                    return new Date(Long.parseLong(text));
                }
                return new DateTime(text).toDate();
            } catch (IllegalArgumentException e) {
                throw new RealmException("Field '" + name + "' is not a date: " + text, e);
            }
        }

        /**
         * Records the tables, every row's field values and every list's elements.
         */
        @SuppressWarnings("unchecked")
        void saveSnapshot() {
            savedTables = new HashMap<>();
            savedValues = new IdentityHashMap<>();
            savedLists = new IdentityHashMap<>();
            for (Map.Entry<Class<?>, List<RealmObject>> table : tables.entrySet()) {
                savedTables.put(table.getKey(), new ArrayList<>(table.getValue()));
                List<Field> fields = fields(table.getKey());
                for (RealmObject row : table.getValue()) {
                    Object[] values = new Object[fields.size()];
                    for (int i = 0; i < values.length; i++) {
                        values[i] = get(fields.get(i), row);
                        if (values[i] instanceof RealmList) {
                            savedLists.put((RealmList<?>) values[i], new ArrayList<>((RealmList<RealmObject>) values[i]));
                        } else if (values[i] instanceof Date) {
                            values[i] = new Date(((Date) values[i]).getTime());
                        }
                    }
                    savedValues.put(row, values);
                }
            }
        }

        /**
         * Puts back what saveSnapshot recorded; rows added since are unmanaged again.
         */
        @SuppressWarnings("unchecked")
        void restoreSnapshot() {
            for (List<RealmObject> table : tables.values()) {
                for (RealmObject row : table) {
                    if (!savedValues.containsKey(row)) {
                        row.store = null;
                    }
                }
            }
            tables.clear();
            tables.putAll(savedTables);
            for (Map.Entry<RealmObject, Object[]> entry : savedValues.entrySet()) {
                List<Field> fields = fields(modelClass(entry.getKey().getClass()));
                for (int i = 0; i < fields.size(); i++) {
                    set(fields.get(i), entry.getKey(), entry.getValue()[i]);
                }
                entry.getKey().store = this;
            }
            for (Map.Entry<RealmList<?>, List<RealmObject>> entry : savedLists.entrySet()) {
                RealmList<RealmObject> list = (RealmList<RealmObject>) entry.getKey();
                list.clear();
                list.addAll(entry.getValue());
            }
        }
    }
}
