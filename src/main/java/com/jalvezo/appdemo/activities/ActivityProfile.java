/*
 * Shows an editable profile of gender, age, interest and last purchase date, and saves it to a
 * remote user profile and then to a local Realm copy. onCreate copies the stored ProfileModel into
 * an unmanaged working model, then wires the views. Text watchers, gender buttons, clear buttons
 * and the date picker all write into that shared model as the user edits. Save sends the model's
 * properties through the JalveZoUserProfile SDK, creating a remote profile first if none exists,
 * and writes the model to Realm only after the SDK reports success. Each save ends with a feedback
 * dialog showing success or failure.
 */
package com.jalvezo.appdemo.activities;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.jalvezo.appdemo.App;
import com.jalvezo.appdemo.R;
import com.jalvezo.appdemo.customviews.BackAwareEditText;
import com.jalvezo.appdemo.db.models.ProfileModel;
import com.vistrav.pop.Pop;

import io.realm.Realm;

import it.near.sdk.Operation.JalveZoUserProfile;
import it.near.sdk.Operation.ProfileCreationListener;
import it.near.sdk.Operation.UserDataNotifier;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import ralrotra.it.common.activities.ActivityBase;
import ralrotra.it.common.utils.CallbackListener;
import ralrotra.it.common.utils.MetricUtils;
import ralrotra.it.common.utils.ULog;
import ralrotra.it.common.utils.UToast;

import org.joda.time.DateTime;

/**
 * Profile editor for gender, age, interest and last purchase date. Edits go into an unmanaged copy
 * of the stored ProfileModel, which is sent to the JalveZo profile first and written to Realm only
 * if that send succeeds.
 */
public class ActivityProfile extends ActivityBase {

    /**
     * Bar holding the save and reset buttons; it is hidden while the soft keyboard is open and
     * shown again when the keyboard closes.
     */
    LinearLayout actionsLayout;
    RelativeLayout saveLayout;
    RelativeLayout resetLayout;
    /**
     * Holds the last date applied by setDate, starting at the current time; each new date picker
     * opens on this date.
     */
    private Calendar myCalendar = Calendar.getInstance();

    private BackAwareEditText mAgeItemValueView;
    private BackAwareEditText mInterestItemValueView;
    private TextView mPurchaseItemValueView;

    private View mGenderItemView;
    private View mAgeItemView;
    private View mInterestItemView;
    private View mPurchaseItemView;
    private View mContainer;

    private View mAgeItemClearView;
    private View mInterestItemClearView;
    private View mPurchaseItemClearView;
    private View mGenderItemClearView;

    private View mAgeItemClickableView;
    private View mInterestItemClickableView;
    private View mPurchaseItemClickableView;

    /**
     * Gender codes written into the model by the gender buttons; on restore, any stored gender
     * other than MALE selects the female button.
     */
    private static String MALE = "M";
    private static String FEMALE = "F";

    /**
     * Each gender has an off view and an on view, and exactly one of each pair is visible at a
     * time; only the off views have click listeners.
     */
    private View mGenderUomoSpento;
    private View mGenderUomoAcceso;
    private View mGenderDonnaAcceso;
    private View mGenderDonnaSpento;

    private View mAgePlaceholderView;
    private View mInterestPlaceholderView;
    private View mPurchasePlaceholderView;

    /**
     * Set only by the date picker's OK button, and cleared after each date-set callback so that
     * only a confirmed pick updates the date.
     */
    private boolean mOkClicked = false;
    /**
     * Unmanaged working copy of the stored profile; every edit writes here, and it is what gets
     * sent and then persisted on save.
     */
    private ProfileModel mSavedModel;

    private Tracker mTracker;
    /**
     * Screen name reported to analytics on each resume.
     */
    private String name = "profile";

    /**
     * SharedPreferences key set to true whenever this screen is created and removed by
     * resetProfileVisited.
     */
    public static final String PROFILE_VISITED = "profile_visited";
    /**
     * The most recent feedback dialog, kept so its dismiss listener can reach it.
     */
    private AlertDialog dialog;

    /**
     * Setup order matters: the model must exist before any listener or restore step writes to it,
     * and views must be found before they are wired. Every field starts in its empty state so that
     * restore only has to turn on the fields that hold values. Focus moves to the container last
     * so that no field starts focused with the keyboard open.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.profile_activity);

        App application = (App) getApplication();
        mTracker = application.getDefaultTracker();

        setProfileVisited();

        extractDetachedModel();

        showBackButton();

        extractViews();

        staticSetUp();

        bindPlaceHolders();

        bindTextViews();

        addClearListeners();

        setStatusDisabled();

        bindOnFocusLost();

        setUpGenderButtons();

        restoreDataAndState();

        bindActionListeners();

        loseFocus();

        // Tapping outside the fields moves focus to the container, which fires the fields'
        // focus-lost handlers that close the keyboard.
        mContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loseFocus();
            }
        });
    }

    /**
     * Sends a screen-view hit every time the activity resumes, not only on first creation.
     */
    @Override
    protected void onResume() {
        super.onResume();

        ULog.i(TAG, "Setting screen name: " + name);
        mTracker.setScreenName(name);
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    /**
     * Each button logs an analytics event before acting, so the event is recorded even if the save
     * later fails.
     */
    private void bindActionListeners() {
        saveLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mTracker.send(new HitBuilders.EventBuilder()
                        .setCategory("profile")
                        .setAction("save")
                        .build());
                save();
            }
        });

        resetLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mTracker.send(new HitBuilders.EventBuilder()
                        .setCategory("profile")
                        .setAction("reset")
                        .build());
                reset();
            }
        });
    }

    /**
     * Clears all four fields and then saves, so the cleared profile is sent to the server and
     * stored. resetGender and resetPurchase set the model fields to null directly, while resetAge
     * and resetInterest clear the text and let the text watchers update the model.
     */
    private void reset() {
        resetGender();
        resetAge();
        resetInterest();
        resetPurchase();
        save();
    }

    /**
     * Shows a blocking, non-cancelable progress dialog, then sends the data. Only when the send
     * succeeds is the model written locally; each outcome dismisses the progress dialog and shows
     * the feedback dialog.
     */
    private void save() {
        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);
        progressDialog.show();

        try {
            sendData(new CallbackListener<Void>() {
                @Override
                public void onSuccess(Void body) {
                    // A local write failure is only logged here, so the dialog still reports
                    // success because the remote update has already gone through.
                    try {
                        saveData();
                    } catch (RuntimeException r) {
                        ULog.e(TAG, "AN error has occurred while saving profile date on db", r);
                    }
                    progressDialog.dismiss();
                    showFeedbackDialog(true);
                }

                @Override
                public void onError(Throwable error) {
                    // When the activity is already finishing, the toast and dialogs are skipped,
                    // but the error is still logged.
                    if (!isFinishing()) {
                        UToast.show(ActivityProfile.this, R.string.profile_saving_error);
                        progressDialog.dismiss();
                        showFeedbackDialog(false);
                    }
                    ULog.e(TAG, "An error has occurred while sending profile data to server", error);
                }
            });
        } catch (Exception e) {
            ULog.e(TAG, "An error has occurred while saving data", e);
            progressDialog.dismiss();
            showFeedbackDialog(false);
        }
    }

    /**
     * Builds a cancelable dialog from the profile_action_dialog layout and picks its header, text
     * and icon by the success flag.
     */
    private void showFeedbackDialog(final boolean success) {
        dialog = Pop.on(this)
                .with()
                .cancelable(true)
                .layout(R.layout.profile_action_dialog)
                .show(new Pop.View() {
                    @Override
                    public void prepare(@Nullable View view) {
                        TextView header = (TextView) view.findViewById(R.id.dialog_header);
                        header.setText(success ? R.string.profile_updated_success_header : R.string.profile_updated_fail_header);
                        TextView text = (TextView) view.findViewById(R.id.dialog_text);
                        text.setText(success ? R.string.profile_updated_success : R.string.profile_updated_fail);
                        ImageView icon = (ImageView) view.findViewById(R.id.dialog_icon);
                        icon.setImageResource(success ? R.drawable.ic_profile_ok : R.drawable.ic_profile_fail);
                    }
                });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                dismissDialog();
            }
        });
    }

    private void dismissDialog() {
        if (null != dialog) {
            dialog.dismiss();
        }
    }

    /**
     * commit writes the flag synchronously before onCreate continues.
     */
    private void setProfileVisited() {
        SharedPreferences sp = getSharedPreferences("near.demo.prefs", MODE_PRIVATE);
        sp.edit().putBoolean(PROFILE_VISITED, true).commit();
    }

    /**
     * Removing the key, rather than writing false, makes later reads fall back to whatever default
     * the caller supplies.
     */
    public static void resetProfileVisited(Context context) {
        SharedPreferences sp = context.getSharedPreferences("near.demo.prefs", MODE_PRIVATE);
        sp.edit().remove(PROFILE_VISITED).commit();
    }

    private void bindTextViews() {
        mInterestItemValueView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            // Stores the raw text, so a cleared field leaves an empty string in the model rather
            // than null.
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                mSavedModel.setInterest(null != charSequence? charSequence.toString(): null);
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });


        mAgeItemValueView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            // The age text is trimmed, and blank or whitespace-only text becomes null. For
            // example, " 42 " is stored as 42.
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if(null == charSequence || charSequence.toString().trim().isEmpty()) {
                    mSavedModel.setAge(null);
                } else {
                    mSavedModel.setAge(Integer.valueOf(charSequence.toString().trim()));
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }

    /**
     * The erase menu item clears every field in the model and on screen but does not save, unlike
     * the reset button.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.action_erase:
                resetGender();
                resetAge();
                resetInterest();
                resetPurchase();
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    /**
     * extractDetachedModel assigns mSavedModel on both of its paths, so this check passes whenever
     * onCreate reaches it.
     */
    private void restoreDataAndState() {
        if(null != mSavedModel) {
            showEnabledItems();
        }
    }

    /**
     * Copies the first stored profile field by field into a new unmanaged object so that it stays
     * usable after the Realm is closed and can be edited without a transaction. If nothing is
     * stored, an empty model is used.
     */
    private void extractDetachedModel() {
        ProfileModel temp = new ProfileModel();
        Realm realm = Realm.getDefaultInstance();
        try {
            ProfileModel saved = realm.where(ProfileModel.class).findFirst();
            if(null == saved) {
                mSavedModel = temp;
                return;
            }
            temp.setLastPurchaseDate(saved.getLastPurchaseDate());
            temp.setAge(saved.getAge());
            temp.setInterest(saved.getInterest());
            temp.setGender(saved.getGender());
            mSavedModel = temp;
        } finally {
            realm.close();
        }
    }

    /**
     * Turns on the clear buttons and shows each field that has a stored value. Calls to setText
     * here fire the text watchers, which write the same values back into the model.
     */
    private void showEnabledItems() {
        setClearItemVisibility(View.VISIBLE);
        String gender = mSavedModel.getGender();
        if(null != gender) {
            if (MALE.equals(gender)) {
                clickUomo();
            } else {
                clickDonna();
            }
        }
        Integer age = mSavedModel.getAge();
        if(null != age) {
            mAgeItemValueView.setText(age.toString());
            showAgeValue();
        }

        String interest = mSavedModel.getInterest();
        // An empty interest string, as left by clearing the field, is treated the same as no
        // interest and keeps the placeholder.
        if(null != interest && !interest.isEmpty()) {
            mInterestItemValueView.setText(interest);
            showInterestValue();
            setInterestViewInBackgroundState();
            mInterestItemValueView.invalidate();
        }

        Date lastPurchaseDate = mSavedModel.getLastPurchaseDate();
        // The date is split into year, zero-based month and day, then rebuilt by setDate. This
        // also sets myCalendar, so the date picker opens on the stored date.
        if(null != lastPurchaseDate) {
            Calendar cal = Calendar.getInstance();
            cal.setTime(lastPurchaseDate);
            int year = cal.get(Calendar.YEAR);
            int month = cal.get(Calendar.MONTH);
            int day = cal.get(Calendar.DAY_OF_MONTH);
            setDate(year, month, day);
            showPurchaseValue();
        }
    }

    /**
     * Dark rounded style with white text and a width that fits the content, used for a committed
     * interest; the focused editing style is set in bindOnFocusLost.
     */
    private void setInterestViewInBackgroundState() {
        mInterestItemValueView.setBackground(getResources().getDrawable(R.drawable.rounded_corner_black));
        mInterestItemValueView.setTextColor(getResources().getColor(R.color.white));
        ViewGroup.LayoutParams params = mInterestItemValueView.getLayoutParams();
        params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    /**
     * Replaces the stored profile inside one transaction: it deletes the first stored
     * ProfileModel, which does nothing on an empty table, then copies the working model in. On a
     * RuntimeException the open transaction is cancelled before rethrowing, so no partial change
     * is committed.
     */
    private void saveData() {
        Realm realm = Realm.getDefaultInstance();
        try {
            realm.beginTransaction();
            realm.where(ProfileModel.class).findAll().deleteFirstFromRealm();
            realm.copyToRealm(mSavedModel);
            realm.commitTransaction();
        } catch (RuntimeException r) {
            if (realm.isInTransaction()) {
                realm.cancelTransaction();
            }
            throw r;
        } finally {
            if (null != realm) {
                realm.close();
            }
        }
    }

    /**
     * If the SDK has no profile id yet, a remote profile is created first and the properties are
     * sent only after creation succeeds. The created flag and the new id from that callback are
     * not used. A creation error goes to onError as a RuntimeException carrying the SDK's message.
     */
    private void sendData(final CallbackListener<Void> callbackListener) {
        final Context applicationContext = getApplicationContext();
        String profileId = JalveZoUserProfile.getProfileId(applicationContext);
        final HashMap<String, String> profileProperties = mSavedModel.toHashMap();
        if(null == profileId) {
            JalveZoUserProfile.createNewProfile(applicationContext, new ProfileCreationListener() {
                @Override
                public void onProfileCreated(boolean created, String newProfileId) {
                    sendDataToServer(callbackListener, applicationContext, profileProperties);
                }

                @Override
                public void onProfileCreationError(String error) {
                    callbackListener.onError(new RuntimeException(error));
                }
            });
        } else {
            sendDataToServer(callbackListener, applicationContext, profileProperties);
        }
    }

    /**
     * Sends all properties in one batch call and maps the SDK's two outcomes onto the listener:
     * success with a null body, or an error wrapping the message.
     */
    private void sendDataToServer(final CallbackListener<Void> callbackListener, final Context applicationContext, final HashMap<String, String> profileProperties) {
        JalveZoUserProfile.setBatchUserData(applicationContext, profileProperties, new UserDataNotifier() {
            @Override
            public void onDataCreated() {
                callbackListener.onSuccess(null);
            }

            @Override
            public void onDataNotSetError(String error) {
                callbackListener.onError(new RuntimeException(error));
            }
        });
    }

    /**
     * Tapping an empty field's content area swaps the placeholder for the value view and starts
     * editing. For age and interest that means focusing the field and opening the keyboard; for
     * the purchase date it opens the date picker.
     */
    private void bindPlaceHolders() {
        mAgeItemClickableView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showAgeValue();

                mAgeItemValueView.requestFocus();
                openKeyboard(mAgeItemValueView);
            }
        });

        mPurchaseItemClickableView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showPurchaseValue();
                mPurchaseItemValueView.requestFocus();
                showDatePicker();
            }
        });

        mInterestItemClickableView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showInterestValue();

                mInterestItemValueView.requestFocus();
                openKeyboard(mInterestItemValueView);
            }
        });
    }

    private void showInterestValue() {
        mInterestPlaceholderView.setVisibility(View.GONE);
        mInterestItemValueView.setVisibility(View.VISIBLE);
    }

    private void showPurchaseValue() {
        mPurchasePlaceholderView.setVisibility(View.GONE);
        mPurchaseItemValueView.setVisibility(View.VISIBLE);
    }

    private void showAgeValue() {
        mAgePlaceholderView.setVisibility(View.GONE);
        mAgeItemValueView.setVisibility(View.VISIBLE);
    }

    /**
     * Selecting a gender first clears focus from the text fields, so an open keyboard closes, then
     * updates both the buttons and the model.
     */
    private void setUpGenderButtons() {
        mGenderUomoSpento.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loseFocus();
                clickUomo();
                mSavedModel.setGender(MALE);
            }
        });

        mGenderDonnaSpento.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loseFocus();
                clickDonna();
                mSavedModel.setGender(FEMALE);
            }
        });
    }

    /**
     * Each clear button drops focus first, so the focus-lost handlers run before the field is
     * reset.
     */
    private void addClearListeners() {
        mGenderItemClearView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loseFocus();
                resetGender();
            }
        });
        mAgeItemClearView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loseFocus();
                resetAge();
            }
        });
        mInterestItemClearView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loseFocus();
                resetInterest();
            }
        });
        mPurchaseItemClearView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loseFocus();
                resetPurchase();
            }
        });
    }

    /**
     * Moving focus to the container takes it from whichever field held it and fires that field's
     * focus-lost handler.
     */
    private void loseFocus() {
        mContainer.requestFocus();
    }

    private void resetGender() {
        disableGender();
        mSavedModel.setGender(null);
    }

    private void disableGender() {
        mGenderDonnaSpento.setVisibility(View.VISIBLE);
        mGenderDonnaAcceso.setVisibility(View.GONE);
        mGenderUomoAcceso.setVisibility(View.GONE);
        mGenderUomoSpento.setVisibility(View.VISIBLE);
    }

    /**
     * The date value view is made INVISIBLE rather than GONE, and the same is done for age and
     * interest, so it keeps its space in the layout.
     */
    private void resetPurchase() {
        mPurchasePlaceholderView.setVisibility(View.VISIBLE);
        mPurchaseItemValueView.setVisibility(View.INVISIBLE);
        mPurchaseItemValueView.setText("");
        mSavedModel.setLastPurchaseDate(null);
    }

    /**
     * Setting empty text fires the interest watcher, which stores an empty string in the model.
     */
    private void resetInterest() {
        mInterestPlaceholderView.setVisibility(View.VISIBLE);
        mInterestItemValueView.setVisibility(View.INVISIBLE);
        mInterestItemValueView.setText("");
    }

    /**
     * Setting empty text fires the age watcher, which sets the model's age to null.
     */
    private void resetAge() {
        mAgePlaceholderView.setVisibility(View.VISIBLE);
        mAgeItemValueView.setVisibility(View.INVISIBLE);
        mAgeItemValueView.setText("");
    }

    /**
     * Shared by the age and interest fields: when the keyboard is dismissed with back, the save
     * and reset bar returns, since the focus handlers may not run in that case.
     */
    private BackAwareEditText.BackPressedListener backPressedListener = new BackAwareEditText.BackPressedListener() {
        @Override
        public void onImeBack(BackAwareEditText editText) {
            actionsLayout.setVisibility(View.VISIBLE);
        }
    };

    /**
     * Handles only the Done key: it restores the action bar, closes the keyboard and consumes the
     * event. Any other action returns false so default handling continues.
     */
    private TextView.OnEditorActionListener doneActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            boolean handled = false;

            if(actionId == EditorInfo.IME_ACTION_DONE){
                actionsLayout.setVisibility(View.VISIBLE);
                closeKeyboard(v);
                handled = true;
            }
            return handled;
        }
    };


    private void bindOnFocusLost() {
        mAgeItemValueView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Age goes back to the placeholder only when the text is empty; unlike interest,
                // the text is not trimmed for this check.
                if(!hasFocus) {
                    closeKeyboard(mAgeItemValueView);
                    Editable ageValue = mAgeItemValueView.getText();
                    if(null == ageValue || ageValue.toString().isEmpty()) {
                        mAgeItemValueView.setVisibility(View.INVISIBLE);
                        mAgePlaceholderView.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
        mAgeItemValueView.setBackPressedListener(backPressedListener);
        mAgeItemValueView.setOnEditorActionListener(doneActionListener);

        // On losing focus, interest shows the placeholder if the text is blank after trimming, or
        // else switches to the dark committed style. On gaining focus it switches to the light
        // editing style with a fixed width of 220 dp converted to pixels.
        mInterestItemValueView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                Editable editable = mInterestItemValueView.getText();
                if(!hasFocus) {
                    closeKeyboard(mInterestItemValueView);
                    if(null == editable || editable.toString().trim().isEmpty()) {
                        mInterestItemValueView.setVisibility(View.INVISIBLE);
                        mInterestPlaceholderView.setVisibility(View.VISIBLE);
                    } else {
                        setInterestViewInBackgroundState();
                    }
                } else {
                    mInterestItemValueView.setBackground(getResources().getDrawable(R.drawable.rounded_corner));
                    mInterestItemValueView.setTextColor(getResources().getColor(R.color.black));
                    ViewGroup.LayoutParams params = mInterestItemValueView.getLayoutParams();
                    params.width = (int) MetricUtils.convertDpToPixel(220, ActivityProfile.this);
                }
                mInterestItemValueView.invalidate();
            }
        });

        mInterestItemValueView.setBackPressedListener(backPressedListener);
        mInterestItemValueView.setOnEditorActionListener(doneActionListener);
    }

    /**
     * The empty state for every field: placeholders shown, values and clear buttons hidden, and
     * both genders off.
     */
    private void setStatusDisabled() {
        setPlaceholdersVisibility(View.VISIBLE);
        setItemValuesVisibility(View.INVISIBLE);
        setClearItemVisibility(View.INVISIBLE);
        disableGender();
    }

    /**
     * Shows the female on view and the male off view; clickUomo is the mirror image. Neither
     * touches the model.
     */
    private void clickDonna() {
        mGenderDonnaSpento.setVisibility(View.GONE);
        mGenderDonnaAcceso.setVisibility(View.VISIBLE);
        mGenderUomoAcceso.setVisibility(View.GONE);
        mGenderUomoSpento.setVisibility(View.VISIBLE);
    }

    private void clickUomo() {
        mGenderDonnaSpento.setVisibility(View.VISIBLE);
        mGenderDonnaAcceso.setVisibility(View.GONE);
        mGenderUomoAcceso.setVisibility(View.VISIBLE);
        mGenderUomoSpento.setVisibility(View.GONE);
    }

    private void setClearItemVisibility(int value) {
        mGenderItemClearView.setVisibility(value);
        mAgeItemClearView.setVisibility(value);
        mInterestItemClearView.setVisibility(value);
        mPurchaseItemClearView.setVisibility(value);
    }

    private void setItemValuesVisibility(int value) {
        mAgeItemValueView.setVisibility(value);
        mInterestItemValueView.setVisibility(value);
        mPurchaseItemValueView.setVisibility(value);
    }

    private void setPlaceholdersVisibility(int value) {
        mAgePlaceholderView.setVisibility(value);
        mInterestPlaceholderView.setVisibility(value);
        mPurchasePlaceholderView.setVisibility(value);
    }

    /**
     * The age, interest and purchase rows reuse the same child ids, so each lookup is scoped to
     * its row view rather than to the activity.
     */
    private void extractViews() {
        mContainer = findViewById(R.id.profile_container);
        mGenderItemView = findViewById(R.id.layout_profile_item_gender);
        mAgeItemView = findViewById(R.id.layout_profile_item_age);
        mInterestItemView = findViewById(R.id.layout_profile_item_interest);
        mPurchaseItemView = findViewById(R.id.layout_profile_item_purchase);

        mGenderDonnaAcceso = mGenderItemView.findViewById(R.id.profile_donna_acceso);
        mGenderDonnaSpento = mGenderItemView.findViewById(R.id.profile_donna_spento);
        mGenderUomoAcceso = mGenderItemView.findViewById(R.id.profile_uomo_acceso);
        mGenderUomoSpento = mGenderItemView.findViewById(R.id.profile_uomo_spento);

        mAgePlaceholderView = mAgeItemView.findViewById(R.id.profile_value_placeholder);
        mInterestPlaceholderView = mInterestItemView.findViewById(R.id.profile_value_placeholder);
        mPurchasePlaceholderView = mPurchaseItemView.findViewById(R.id.profile_value_placeholder);

        mAgeItemValueView = (BackAwareEditText) mAgeItemView.findViewById(R.id.profile_item_value);
        mInterestItemValueView = (BackAwareEditText) mInterestItemView.findViewById(R.id.profile_item_value);
        mPurchaseItemValueView = (TextView) mPurchaseItemView.findViewById(R.id.profile_item_value);

        mGenderItemClearView = mGenderItemView.findViewById(R.id.profile_clear_button);
        mAgeItemClearView = mAgeItemView.findViewById(R.id.profile_clear_button);
        mInterestItemClearView = mInterestItemView.findViewById(R.id.profile_clear_button);
        mPurchaseItemClearView = mPurchaseItemView.findViewById(R.id.profile_clear_button);

        mAgeItemClickableView = mAgeItemView.findViewById(R.id.profile_item_content);
        mInterestItemClickableView = mInterestItemView.findViewById(R.id.profile_item_content);
        mPurchaseItemClickableView = mPurchaseItemView.findViewById(R.id.profile_item_content);

        saveLayout = (RelativeLayout) findViewById(R.id.save_layout);
        resetLayout = (RelativeLayout) findViewById(R.id.reset_layout);
        actionsLayout = (LinearLayout) findViewById(R.id.actions_layout);
    }

    private void staticSetUp() {
    }

    /**
     * Builds a new dialog on every call, starting at myCalendar. It also makes taps on the whole
     * purchase row reopen this same dialog. The OK and Cancel buttons are replaced with custom
     * handlers.
     */
    private void showDatePicker() {
        final DatePickerDialog.OnDateSetListener date = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {
                // Only apply the date when it was confirmed with the OK button
                if (mOkClicked) {
                    // monthOfYear is zero-based, matching Calendar.MONTH, so it is passed through
                    // unchanged.
                    setDate(year, monthOfYear, dayOfMonth);
                }
                mOkClicked = false;
            }
        };


        final DatePickerDialog datePickerDialog = new DatePickerDialog(this, date, myCalendar.get(Calendar.YEAR), myCalendar
                .get(Calendar.MONTH), myCalendar.get(Calendar.DAY_OF_MONTH));

        // Replaces any earlier listener on the row, so later taps show the most recent dialog.
        mPurchaseItemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                datePickerDialog.show();
            }
        });

        datePickerDialog.setButton(DialogInterface.BUTTON_NEGATIVE,
                getResources().getString(android.R.string.cancel), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        loseFocus();
                        if (which == DialogInterface.BUTTON_NEGATIVE) {
                            dialog.cancel();
                            mOkClicked = false;
                        }
                    }
                });

        // OK sets mOkClicked before calling the date listener directly with the picker's current
        // values; this is the only path that sets the flag.
        datePickerDialog.setButton(DialogInterface.BUTTON_POSITIVE, getResources().getString(android.R.string.ok),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        loseFocus();
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            mOkClicked = true;
                            DatePicker datePicker = datePickerDialog.getDatePicker();
                            date.onDateSet(datePicker, datePicker.getYear(), datePicker.getMonth(),
                                    datePicker.getDayOfMonth());
                        }
                    }
                });

        datePickerDialog.show();
    }

    /**
     * Only the year, month and day are changed; the time of day already in myCalendar is kept. The
     * Joda round trip yields a Date for the same instant, which is stored in the model and then
     * shown on the label.
     */
    private void setDate(int year, int monthOfYear, int dayOfMonth) {
        myCalendar.set(Calendar.YEAR, year);
        myCalendar.set(Calendar.MONTH, monthOfYear);
        myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
        DateTime localDate = new DateTime(myCalendar.getTime());
        mSavedModel.setLastPurchaseDate(localDate.toDate());
        updateLabel();
    }

    private void updateLabel() {
        mPurchaseItemValueView.setText(formatDate());
    }

    /**
     * Two-digit day, full month name in the default locale, and four-digit year; for example, day
     * 5 of month index 0 shows as "05 January" followed by the year in an English locale. It needs
     * a non-null date, which setDate always sets first.
     */
    private String formatDate() {
        String format = "dd MMMM yyyy";
        SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.getDefault());
        return sdf.format(mSavedModel.getLastPurchaseDate());
    }

    /**
     * Hides the save and reset bar while typing; closeKeyboard, the Done key and back restore it.
     */
    private void openKeyboard(EditText editText) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
        actionsLayout.setVisibility(View.GONE);
    }

    private void closeKeyboard(View v) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        actionsLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Returns null for null or whitespace-only input, and otherwise returns the string unchanged
     * and untrimmed; "  " gives null, while " a " stays " a ".
     */
    private String empty2Null(String s) {
        if(null == s) {
            return null;
        }
        if(s.trim().isEmpty()) {
            return null;
        }
        return s;
    }
}
