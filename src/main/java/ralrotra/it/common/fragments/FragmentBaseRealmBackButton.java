package ralrotra.it.common.fragments;

import ralrotra.it.common.communicators.ActivityNavigationInterface;
import ralrotra.it.common.utils.ULog;

/**
 * Build and launch a fragment. It defines a back button in the activity navigation.
 */

public abstract class FragmentBaseRealmBackButton extends FragmentBaseRealm {

    @Override
    public void onResume() {
        super.onResume();

        // super.onResume runs first so the Realm base finishes its own resume. A failed cast or
        // call is only logged, and navigation stays unchanged.
        try {
            ActivityNavigationInterface activityNavigationInterface = (ActivityNavigationInterface) getActivity();
            activityNavigationInterface.showBackButton();
        } catch (Exception e) {
            ULog.e(TAG, "Error changing activity navigation");
        }
    }
}
