package ralrotra.it.common.fragments;

import ralrotra.it.common.communicators.ActivityNavigationInterface;
import ralrotra.it.common.utils.ULog;

/**
 * Build and launch a fragment. It defines a drawer toggle in the activity navigation.
 */

public abstract class FragmentBaseRealmDrawerToggle extends FragmentBaseRealm {

    @Override
    public void onResume() {
        super.onResume();

        // super.onResume runs first. mFragmentId is passed to the activity. A host not
        // implementing ActivityNavigationInterface is only logged.
        try {
            ActivityNavigationInterface activityNavigationInterface = (ActivityNavigationInterface) getActivity();
            activityNavigationInterface.showDrawerToggle(mFragmentId);
        } catch (Exception e) {
            ULog.e(TAG, "Error changing activity navigation");
        }
    }
}
