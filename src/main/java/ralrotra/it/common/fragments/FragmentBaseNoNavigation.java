/*
 * On resume, after the base work, tells the host activity to switch to its no-navigation state; if
 * the host lacks ActivityNavigationInterface, the failed cast is caught and logged.
 */
package ralrotra.it.common.fragments;

import ralrotra.it.common.communicators.ActivityNavigationInterface;
import ralrotra.it.common.utils.ULog;

/**
 * Build and launch a fragment. It defines a non navigation activity.
 */
public class FragmentBaseNoNavigation extends FragmentBase {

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
