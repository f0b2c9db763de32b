/*
 * On resume, asks the host activity to show a back button; a host not implementing
 * ActivityNavigationInterface fails the cast, which is only logged.
 */
package ralrotra.it.common.fragments;

import ralrotra.it.common.communicators.ActivityNavigationInterface;
import ralrotra.it.common.utils.ULog;

public class FragmentBaseBackButton extends FragmentBase {

    @Override
    public void onResume() {
        super.onResume();

        try {
            ActivityNavigationInterface activityNavigationInterface = (ActivityNavigationInterface) getActivity();
            activityNavigationInterface.showBackButton();
        } catch (Exception e) {
            ULog.e(TAG, "Error changing activity navigation");
        }
    }
}
