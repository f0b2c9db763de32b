// Stand-in for com.vistrav.pop.Pop (Pop dialog library), written for this project: shows a layout
// in an AppCompat AlertDialog after handing the inflated view to the caller's Pop.View.
package com.vistrav.pop;

import android.app.Activity;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;

public class Pop {

    private final Activity activity;
    private boolean cancelable = true;
    private int layoutRes;

    private Pop(Activity activity) {
        this.activity = activity;
    }

    public static Pop on(Activity activity) {
        return new Pop(activity);
    }

    public Pop with() {
        return this;
    }

    public Pop cancelable(boolean cancelable) {
        this.cancelable = cancelable;
        return this;
    }

    public Pop layout(int layoutRes) {
        this.layoutRes = layoutRes;
        return this;
    }

    /**
     * Inflates the layout, lets the caller prepare it, and returns the shown dialog.
     */
    public AlertDialog show(View view) {
        android.view.View content = LayoutInflater.from(activity).inflate(layoutRes, null);
        view.prepare(content);
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setView(content)
                .setCancelable(cancelable)
                .create();
        dialog.show();
        return dialog;
    }

    public interface View {
        void prepare(@Nullable android.view.View view);
    }
}
