/*
 * Shows one stored content notification, looked up in Realm by the "notification_id" argument, as
 * a media pager of images or video plus an HTML text section. If no matching record exists the
 * hosting activity is finished. The Realm opened in onCreateView is closed in onDestroyView.
 */
package com.jalvezo.appdemo.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvezo.appdemo.R;
import com.jalvezo.appdemo.adapters.CustomPagerAdapter;
import com.jalvezo.appdemo.db.models.ContentNotificationModel;

import io.realm.Realm;

import ralrotra.it.common.fragments.FragmentBaseBackButton;

public class ContentFragment extends FragmentBaseBackButton {

    private Realm realm;
    private ViewPager viewPager;
    private CustomPagerAdapter mCustomPagerAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.content_fragment,
                container, false);

        realm = Realm.getDefaultInstance();

        // findFirst returns null when no record has that primary key.
        ContentNotificationModel content = realm.where(ContentNotificationModel.class)
                .equalTo("primary_key", getArguments().getString("notification_id"))
                .findFirst();

        if (content == null) {
            // The activity is finished, but the inflated view is still returned to the framework.
            getActivity().finish();
        } else {

            viewPager = (ViewPager) view.findViewById(R.id.viewpager);

            // Media pager, shown only when there are images or a video
            if ((content.getImages_id() != null && content.getImages_id().size() > 0)
                    || content.getVideo_link() != null) {

                viewPager.setVisibility(View.VISIBLE);

                mCustomPagerAdapter = new CustomPagerAdapter(getActivity(), content.getImages_id(),
                        content.getVideo_link());
                viewPager.setAdapter(mCustomPagerAdapter);

                // Side padding plus half-size page margin let neighbouring pages peek in; a 16px
                // dimension gives 16px padding on each side and an 8px margin.
                int defaultGap = (int) getActivity().getResources().getDimension(R.dimen.contentPadding);
                viewPager.setPadding(defaultGap, 0, defaultGap, 0);
                // Without this, pages would be clipped at the padding edge and the peeking effect
                // would be lost.
                viewPager.setClipToPadding(false);

                viewPager.setPageMargin(defaultGap / 2);

            } else {
                viewPager.setVisibility(View.GONE);
            }

            // When the body is null the whole text section is hidden, including the title, even if
            // a message exists.
            if (content.getContent() != null) {
                TextView textTitle = (TextView) view.findViewById(R.id.text_title);
                textTitle.setText(content.getNotificationMessage());

                TextView textContent = (TextView) view.findViewById(R.id.text_content);
                textContent.setText(Html.fromHtml(content.getContent()));
            } else {
                LinearLayout textLayout = (LinearLayout) view.findViewById(R.id.text_section);
                textLayout.setVisibility(View.GONE);
            }
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Closes the Realm opened in onCreateView; content objects read from it are not used after
        // this.
        realm.close();
    }
}
