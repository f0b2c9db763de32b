/*
 * Shows a poll stored in Realm and sends the user's answer. The poll's question and its two
 * choices are loaded into the buttons. The first tap on either choice reveals the send area with
 * an animation. Tapping send checks connectivity, records an analytics event, sends a PollEvent
 * with the chosen index (1 or 2), and finishes the activity. The Realm instance is opened in
 * onCreateView and closed in onDestroyView. The managed poll object is read again when send is
 * tapped, so that tap relies on Realm still being open.
 */
package com.jalvezo.appdemo.fragments;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daimajia.androidanimations.library.Techniques;
import com.google.android.gms.analytics.HitBuilders;
import com.jalvezo.appdemo.App;
import com.jalvezo.appdemo.R;
import com.jalvezo.appdemo.db.models.PollNotificationModel;
import com.vistrav.pop.Pop;

import io.realm.Realm;

import it.near.sdk.JalveZoManager;
import it.near.sdk.Reactions.Poll.PollEvent;

import ralrotra.it.common.animations.AnimationUtils;
import ralrotra.it.common.fragments.FragmentBaseBackButton;

/**
 * Shows a two-choice poll read from Realm by the "notification_id" argument and sends the chosen
 * answer as a PollEvent through JalveZoManager.
 */
public class PollFragment extends FragmentBaseBackButton implements View.OnClickListener {

    Button firstAnswer, secondAnswer;
    private TextView questionText;
    private LinearLayout sendLayout;
    private PollNotificationModel poll;
    /**
     * Stays 0 until a choice is tapped, then holds 1 or 2. onClick uses the 0 state to reveal the
     * send area only once.
     */
    private int selectedAnswer = 0;
    /**
     * Opened in onCreateView and closed in onDestroyView. The managed poll object obtained through
     * it is only readable while it is open.
     */
    private Realm realm;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View pollView = inflater.inflate(R.layout.poll_fragment, container, false);

        firstAnswer = (Button) pollView.findViewById(R.id.first_answer);
        secondAnswer = (Button) pollView.findViewById(R.id.second_answer);
        questionText = (TextView) pollView.findViewById(R.id.question_text);
        sendLayout = (LinearLayout) pollView.findViewById(R.id.send_layout);

        firstAnswer.setOnClickListener(this);
        secondAnswer.setOnClickListener(this);

        // getDefaultInstance must be balanced by the close call in onDestroyView, which it is.
        realm = Realm.getDefaultInstance();

        // Expects the fragment to have been given arguments with a "notification_id" string. The
        // lookup matches it against the "primary_key" field and takes the first hit.
        poll = realm.where(PollNotificationModel.class).equalTo("primary_key", getArguments().getString("notification_id")).findFirst();

        // When no poll has that key, the hosting activity is finished. The view is still returned,
        // with its texts left unset.
        if (poll == null) {
            getActivity().finish();
        } else
            loadPoll(poll);

        return pollView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        realm.close();
    }


    private void loadPoll(PollNotificationModel poll) {

        questionText.setText(poll.getQuestion());
        firstAnswer.setText(poll.getChoice_1());
        secondAnswer.setText(poll.getChoice_2());
    }


    /**
     * A pressed button gets the "on" border drawable and white text. Any other button gets the
     * "off" drawable and black text.
     */
    private void setButtonApperance(Button button, boolean pressed) {
        if (pressed) {
            button.setBackground(getActivity().getResources().getDrawable(R.drawable.rounded_borders_on));
            button.setTextColor(getActivity().getResources().getColor(android.R.color.white));
        } else {
            button.setBackground(getActivity().getResources().getDrawable(R.drawable.rounded_borders_off));
            button.setTextColor(getActivity().getResources().getColor(R.color.black));
        }
    }


    @Override
    public void onClick(View view) {
        // Runs only on the first selection, because selectedAnswer is still 0 then. Later taps
        // switch the choice without animating again.
        if (selectedAnswer == 0) {
            animateSendButton();
        }

        // Example: tapping the second choice and then the first one animates once, sets 2, then
        // sets 1 and swaps the two button appearances.
        switch (view.getId()) {

            case R.id.first_answer:
                selectedAnswer = 1;
                setButtonApperance(firstAnswer, true);
                setButtonApperance(secondAnswer, false);
                break;

            case R.id.second_answer:
                selectedAnswer = 2;
                setButtonApperance(firstAnswer, false);
                setButtonApperance(secondAnswer, true);
                break;
        }

    }

    private void animateSendButton() {
        AnimationUtils.animateOnMainThread(Techniques.FadeInDown, new DecelerateInterpolator(1.5f), sendLayout);

        // Made visible right after the animation is started on it.
        sendLayout.setVisibility(View.VISIBLE);

        // The listener reads selectedAnswer when it fires, so whichever choice was tapped last is
        // the one sent.
        sendLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without a connection, a dialog is shown and the screen stays open, so the user
                // can retry.
                if (isNetworkAvailable()){
                    JalveZoManager jalveZoManager = ((App) getActivity().getApplication()).getJalveZoManager();
                    // When the manager is null, nothing happens: no tracking, no event, and the
                    // screen stays open.
                    if (null != jalveZoManager) {

                        ((App) getActivity().getApplication()).getDefaultTracker().send(new HitBuilders.EventBuilder()
                                .setCategory("poll")
                                .setAction("vote")
                                .build());

                        // The event carries the poll id, the answer index 1 or 2, and the recipe
                        // id. The activity is finished only after it is sent.
                        jalveZoManager.sendEvent(new PollEvent(poll.getId(), selectedAnswer, poll.getRecipeId()));
                        getActivity().finish();
                    }

                }else{
                    showNoConnectionDialog();
                }

            }
        });
    }

    private void showNoConnectionDialog() {
        // A cancelable dialog using a custom layout. Its header, image and text are filled in
        // prepare.
        Pop.on(getActivity()).with().cancelable(true).layout(R.layout.custom_dialog).show
                (new Pop.View() {
                    @Override
                    public void prepare(@Nullable View view) {
                        TextView title = (TextView) view.findViewById(R.id.dialog_header);
                        title.setText(R.string.no_connectivity_header);
                        ImageView image = (ImageView) view.findViewById(R.id.dialog_image);
                        image.setImageResource(R.drawable.invio_errore);
                        TextView text = (TextView) view.findViewById(R.id.dialog_text);
                        text.setText(R.string.on_connectivity_text);
                    }
                });
    }

    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // Returns false when there is no active network at all (null info) or when the active one
        // is not connected.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }
}
