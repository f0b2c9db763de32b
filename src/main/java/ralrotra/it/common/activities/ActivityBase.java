/*
 * Base activity that records the concrete subclass name as a log tag when it is created. It shows
 * toasts only while the activity is not finishing or destroyed, and it implements the navigation
 * interface by toggling the action bar's up arrow.
 */
package ralrotra.it.common.activities;

import android.os.Bundle;
import android.os.PersistableBundle;
import android.support.v7.app.AppCompatActivity;

import ralrotra.it.common.communicators.ActivityNavigationInterface;
import ralrotra.it.common.utils.UToast;

public abstract class ActivityBase extends AppCompatActivity implements ActivityNavigationInterface {
    /**
     * TAG is static, so every subclass shares it, and it holds the simple name of whichever
     * activity ran onCreate most recently.
     */
    protected static String TAG;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TAG = getClass().getSimpleName();
    }

    @Override
    public void onCreate(Bundle savedInstanceState, PersistableBundle persistentState) {
        super.onCreate(savedInstanceState, persistentState);
        TAG = getClass().getSimpleName();
    }


    public void showToast(int resourceId) {
        // Skipping the toast once the activity is finishing or destroyed avoids showing it through
        // a context that is being torn down.
        if (!isFinishing() && !isDestroyed())
            UToast.show(this, resourceId);
    }


    public void showToast(String text) {
        if (!isFinishing() && !isDestroyed())
            UToast.show(this, text);
    }


    @Override
    public void showBackButton() {
        // Prefers the support action bar and falls back to the framework one. If neither exists,
        // nothing happens.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        } else if (getActionBar() != null) {
            getActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public void showDrawerToggle(int fragmentId) {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        } else if (getActionBar() != null) {
            getActionBar().setDisplayHomeAsUpEnabled(false);
        }
    }


    @Override
    public void showNoNavigation() {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        } else if (getActionBar() != null) {
            getActionBar().setDisplayHomeAsUpEnabled(false);
        }
    }
}
