/*
 * FragmentBaseRealm variant that, after the base resume work, tells the host activity to show no
 * navigation; a host without ActivityNavigationInterface causes only a logged error.
 */
package ralrotra.it.common.fragments;

import ralrotra.it.common.communicators.ActivityNavigationInterface;
import ralrotra.it.common.utils.ULog;

/**
 * Build and launch a fragment. It defines a non navigation activity.
 */
public abstract class FragmentBaseRealmNoNavigation extends FragmentBaseRealm {

    @Override
    public void onResume() {
        super.onResume();

        try {
            ActivityNavigationInterface activityNavigationInterface = (ActivityNavigationInterface) getActivity();
            activityNavigationInterface.showNoNavigation();
        } catch (Exception e) {
            ULog.e(TAG, "Error casting activity");
        }
    }
}
