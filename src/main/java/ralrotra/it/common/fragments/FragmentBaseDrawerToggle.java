/*
 * On resume, asks the host activity to show its drawer toggle, passing mFragmentId; a host not
 * implementing ActivityNavigationInterface only produces a logged error.
 */
package ralrotra.it.common.fragments;

import ralrotra.it.common.communicators.ActivityNavigationInterface;
import ralrotra.it.common.utils.ULog;

public class FragmentBaseDrawerToggle extends FragmentBase {

    @Override
    public void onResume() {
        super.onResume();

        try {
            ActivityNavigationInterface activityNavigationInterface = (ActivityNavigationInterface) getActivity();
            activityNavigationInterface.showDrawerToggle(mFragmentId);
        } catch (Exception e) {
            ULog.e(TAG, "Error changing activity navigation");
        }
    }
}
