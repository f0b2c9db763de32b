package ralrotra.it.common.db;

import io.realm.Sort;

/**
 * A field name and the order BaseDao sorts it by.
 */
public class BaseDaoSort {

    private final String fieldName;
    private final Sort sortOrder;

    public BaseDaoSort(String fieldName, Sort sortOrder) {
        this.fieldName = fieldName;
        this.sortOrder = sortOrder;
    }

    public String getFieldName() {
        return fieldName;
    }

    public Sort getSortOrder() {
        return sortOrder;
    }
}
