/*
 * Stores five coupons in the default Realm and reads them back through BaseDao's get and getAsync,
 * first with one sort key and then with a list of two. The test compares the names in order. Both
 * readers are held to the same expected lists, so the list getAsync returns must already hold the
 * sorted rows when names() iterates it.
 */
package ralrotra.it.common.db;

import com.jalvezo.appdemo.db.models.CouponNotificationModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import io.realm.Realm;
import io.realm.Sort;

import static org.junit.Assert.assertEquals;

/**
 * BaseDao's sorted reads: one BaseDaoSort orders by its field and order; in a list, the first
 * entry orders and later ones break ties, each field with its own order.
 */
@RunWith(RobolectricTestRunner.class)
public class BaseDaoSortedReadTest {

    @Test
    public void sortsByFieldsInTheirOwnOrders() {
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        // Columns are primary key, value and name. The ties at value 10 (pear, fig) and 20 (apple,
        // plum) are what the second sort key must break.
        String[][] rows = {{"a", "10", "pear"}, {"b", "20", "apple"}, {"c", "10", "fig"}, {"d", "30", "kiwi"}, {"e", "20", "plum"}};
        for (String[] row : rows) {
            CouponNotificationModel coupon = realm.createObject(CouponNotificationModel.class);
            coupon.setPrimary_key(row[0]);
            coupon.setValue(row[1]);
            coupon.setName(row[2]);
        }
        realm.commitTransaction();

        assertEquals(Arrays.asList("plum", "pear", "kiwi", "fig", "apple"),
                names(BaseDao.get(realm, CouponNotificationModel.class, new BaseDaoSort("name", Sort.DESCENDING))));
        assertEquals(Arrays.asList("apple", "fig", "kiwi", "pear", "plum"),
                names(BaseDao.getAsync(realm, CouponNotificationModel.class, new BaseDaoSort("name", Sort.ASCENDING))));

        List<BaseDaoSort> valueThenName = Arrays.asList(
                new BaseDaoSort("value", Sort.ASCENDING), new BaseDaoSort("name", Sort.DESCENDING));
        // Value ascending gives 10, 10, 20, 20, 30. Within 10, name descending puts pear before
        // fig; within 20, plum comes before apple; kiwi at 30 comes last.
        List<String> expected = Arrays.asList("pear", "fig", "plum", "apple", "kiwi");
        assertEquals(expected, names(BaseDao.get(realm, CouponNotificationModel.class, valueThenName)));
        assertEquals(expected, names(BaseDao.getAsync(realm, CouponNotificationModel.class, valueThenName)));
        realm.close();
    }

    private static List<String> names(List<CouponNotificationModel> coupons) {
        List<String> names = new ArrayList<>();
        for (CouponNotificationModel coupon : coupons) {
            names.add(coupon.getName());
        }
        return names;
    }
}
