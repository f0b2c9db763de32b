package ralrotra.it.common.fragments;

import android.os.Bundle;

import io.realm.Realm;

/**
 * Base of the Realm fragments. mRealm is opened in onCreate and closed in onDestroy, so it is
 * usable for the whole fragment lifetime.
 */
public abstract class FragmentBaseRealm extends FragmentBase {

    protected Realm mRealm;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mRealm = Realm.getDefaultInstance();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mRealm.close();
    }
}
