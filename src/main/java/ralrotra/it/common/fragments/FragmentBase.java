package ralrotra.it.common.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.support.v7.app.AppCompatActivity;

import ralrotra.it.common.utils.UToast;

/**
 * Base of every fragment: a log tag named after the subclass, the id handed to the host's
 * navigation, and action bar and toast helpers.
 */
public class FragmentBase extends Fragment {

    protected String TAG = getClass().getSimpleName();

    /**
     * Passed to ActivityNavigationInterface.showDrawerToggle by the drawer toggle bases.
     */
    protected int mFragmentId;

    /**
     * Shows the host's support action bar, or the framework one when there is none.
     */
    protected void showActionBar() {
        Activity activity = getActivity();
        if (activity instanceof AppCompatActivity && ((AppCompatActivity) activity).getSupportActionBar() != null) {
            ((AppCompatActivity) activity).getSupportActionBar().show();
        } else if (activity.getActionBar() != null) {
            activity.getActionBar().show();
        }
    }

    protected void setTitle(int titleResId) {
        getActivity().setTitle(titleResId);
    }

    /**
     * Toasts are dropped once the fragment is no longer added.
     */
    public void showToast(String text) {
        if (isAdded())
            UToast.show(getActivity(), text);
    }
}
