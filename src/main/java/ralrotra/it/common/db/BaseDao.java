/*
 * Static helpers that read, write and delete Realm objects on a Realm instance the caller
 * supplies. Reads build a query on the object class and return every row, sorted rows, or the
 * first row whose id field matches, each in a synchronous and an asynchronous form. Writes open
 * and commit their own transaction, so callers must use them outside a write transaction, since
 * Realm does not allow nested ones. create and update use reflection to copy property values from
 * a source object onto a managed one.
 */
package ralrotra.it.common.db;

import io.realm.Realm;
import io.realm.RealmObject;
import io.realm.RealmResults;
import io.realm.Sort;

import java.lang.reflect.Method;
import java.util.List;

/**
 * Common methods to interact with the Realm database.
 */

public class BaseDao {

    public BaseDao() {
    }

    // Get operations
    public static <T extends RealmObject> RealmResults<T> get(Realm realm, Class<T> objectClass) {
        return realm.where(objectClass).findAll();
    }

    public static <T extends RealmObject> RealmResults<T> getAsync(Realm realm, Class<T> objectClass) {
        return realm.where(objectClass).findAllAsync();
    }

    public static <T extends RealmObject> RealmResults<T> get(Realm realm, Class<T> objectClass, BaseDaoSort sort) {
        // Sorts by a single field; sort supplies both the field name and the direction.
        return realm.where(objectClass).findAllSorted(sort.getFieldName(), sort.getSortOrder());
    }

    public static <T extends RealmObject> RealmResults<T> getAsync(Realm realm, Class<T> objectClass, BaseDaoSort sort) {
        return realm.where(objectClass).findAllSortedAsync(sort.getFieldName(), sort.getSortOrder());
    }

    public static <T extends RealmObject> RealmResults<T> get(Realm realm, Class<T> objectClass, List<BaseDaoSort> sortList) {
        // Builds parallel arrays where index i holds one key's field name and its order, and
        // earlier keys take priority. Example: [(name, ASCENDING), (date, DESCENDING)] gives
        // ["name", "date"] and [ASCENDING, DESCENDING], so rows sort by name and ties by date.
        String[] fieldNames = new String[sortList.size()];
        Sort[] sorts = new Sort[sortList.size()];

        int counter = 0;
        for (BaseDaoSort sort : sortList) {
            fieldNames[counter] = sort.getFieldName();
            sorts[counter] = sort.getSortOrder();
            counter++;
        }

        return realm.where(objectClass).findAllSorted(fieldNames, sorts);
    }

    public static <T extends RealmObject> RealmResults<T> getAsync(Realm realm, Class<T> objectClass, List<BaseDaoSort> sortList) {
        // Builds the arrays the same way as the synchronous list variant; only the final query
        // call differs.
        String[] fieldNames = new String[sortList.size()];
        Sort[] sorts = new Sort[sortList.size()];

        int counter = 0;
        for (BaseDaoSort sort : sortList) {
            fieldNames[counter] = sort.getFieldName();
            sorts[counter] = sort.getSortOrder();
            counter++;
        }

        return realm.where(objectClass).findAllSortedAsync(fieldNames, sorts);
    }

    public static <T extends RealmObject> T get(Realm realm, Class<T> objectClass, String id) {
        // Matches the field literally named "id", so the model class needs a String field with
        // that name; gives null when no row matches.
        return realm.where(objectClass).equalTo("id", id).findFirst();
    }

    public static <T extends RealmObject> T getAsync(Realm realm, Class<T> objectClass, String id) {
        // Realm fills in the returned object once the background query finishes, so callers should
        // check that it is loaded before reading it.
        return realm.where(objectClass).equalTo("id", id).findFirstAsync();
    }

    // Create, update and delete operations
    // Copies every getter/is-getter value into the matching setter of the target object via reflection
    private static <T extends RealmObject> void copyFields(Realm realm, T realmObject, T realmObjectCopied) {
        // getMethods also lists inherited public methods such as getClass; their setter lookup
        // fails and the catch skips them.
        Method[] methods = realmObject.getClass().getMethods();
        for (Method method : methods) {
            String methodName = method.getName();
            try {
                if (methodName.startsWith("get")) {
                    String setMethodName = methodName.replaceFirst("get", "set");
                    // The setter must take exactly the getter's return type. For example,
                    // getName() returning String maps to setName(String), and a getter with no
                    // such setter is skipped.
                    realmObjectCopied.getClass().getMethod(setMethodName, method.getReturnType())
                            .invoke(realmObjectCopied, method.invoke(realmObject));
                } else if (methodName.startsWith("is")) {
                    // Covers boolean properties. For example, isActive() maps to
                    // setActive(boolean).
                    String setMethodName = methodName.replaceFirst("is", "set");
                    realmObjectCopied.getClass().getMethod(setMethodName, method.getReturnType())
                            .invoke(realmObjectCopied, method.invoke(realmObject));
                }
            } catch (Exception e) {
                // no matching setter or not invocable, continue to the next method
            }
        }
    }

    public static <T extends RealmObject> void create(Realm realm, T realmObject) {
        realm.beginTransaction();
        try {
            // createObject gives a managed object of the source's runtime class inside the open
            // transaction, and values are copied onto it before the commit.
            T realmObjectToInsert = (T) realm.createObject(realmObject.getClass());
            copyFields(realm, realmObject, realmObjectToInsert);
            realm.commitTransaction();
        } catch (RuntimeException r) {
            // A failed creation is rolled back, so no write transaction stays open on this Realm.
            if (realm.isInTransaction()) {
                realm.cancelTransaction();
            }
            throw r;
        }
    }

    public static <T extends RealmObject> void update(Realm realm, T realmObject, String id) {
        realm.beginTransaction();
        try {
            // Looks up the stored row by id inside the same transaction and overwrites its
            // properties with those of realmObject.
            T realmObjectToUpdate = get(realm, (Class<T>) realmObject.getClass(), id);
            copyFields(realm, realmObject, realmObjectToUpdate);
            realm.commitTransaction();
        } catch (RuntimeException r) {
            // Rolls back the same way as create, then rethrows to the caller.
            if (realm.isInTransaction()) {
                realm.cancelTransaction();
            }
            throw r;
        }
    }

    public static <T extends RealmObject> void createOrUpdate(Realm realm, T realmObject, String id) {
        // A null id means a new object; any other id must name an existing row to update.
        if (id == null) {
            create(realm, realmObject);
        } else {
            update(realm, realmObject, id);
        }
    }

    public static <T extends RealmObject> void createOrUpdateObjectFromJson(Realm realm, Class<T> objectClass, String json) {
        realm.beginTransaction();
        // Realm matches the JSON on the class primary key to choose insert or update, and the
        // commit follows in the same call.
        realm.createOrUpdateObjectFromJson(objectClass, json);
        realm.commitTransaction();
    }

    public static <T extends RealmObject> void createOrUpdateObjectFromJsonArray(Realm realm, Class<T> objectClass, String json) {
        realm.beginTransaction();
        realm.createOrUpdateAllFromJson(objectClass, json);
        realm.commitTransaction();
    }

    public static <T extends RealmObject> void delete(T realmObject) {
        // Realm allows this only inside a write transaction, which this method does not open, so
        // the caller must already hold one.
        realmObject.deleteFromRealm();
    }

    // Commits any pending transaction; valid only if the instance is open and no transaction remains
    public static boolean isRealmInstanceValid(Realm realm) {
        boolean isValid = false;
        if (realm != null && !realm.isClosed()) {
            isValid = true;
            if (realm.isInTransaction()) {
                realm.commitTransaction();
                if (realm.isInTransaction() || realm.isClosed()) {
                    isValid = false;
                }
            }
        }
        return isValid;
    }
}
