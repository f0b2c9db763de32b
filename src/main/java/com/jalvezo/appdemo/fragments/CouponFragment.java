/*
 * Shows one coupon notification from Realm, found by the "notification_id" argument, with a colour
 * theme chosen by the "position" argument. A redeemed coupon shows its claim date. An unredeemed
 * one shows its serial code, a QR code of that serial and an optional expiry date. The Realm
 * instance lives from onCreateView to onDestroyView.
 */
package com.jalvezo.appdemo.fragments;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.jalvezo.appdemo.R;
import com.jalvezo.appdemo.adapters.AdapterRecyclerNotificationsHelper;
import com.jalvezo.appdemo.db.models.CouponNotificationModel;

import io.realm.Realm;

import ralrotra.it.common.fragments.FragmentBaseBackButton;
import ralrotra.it.common.images.targets.CircleTarget;

import net.glxn.qrgen.android.QRCode;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormatter;
import org.joda.time.format.DateTimeFormatterBuilder;

public class CouponFragment extends FragmentBaseBackButton {

    private Realm realm;

    private CouponNotificationModel coupon;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_coupon,
                container, false);

        realm = Realm.getDefaultInstance();

        String id = getArguments().getString("notification_id");

        coupon = realm.where(CouponNotificationModel.class)
                .equalTo("primary_key", id)
                .findFirst();

        if (coupon == null) {
            getActivity().finish();
        } else {
            // getInt returns 0 when "position" is absent, which selects the first colour theme.
            int position = getArguments().getInt("position");

            loadCoupon(view, coupon, position);
        }

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        realm.close();
    }

    private void loadCoupon(View view, CouponNotificationModel coupon, int position) {

        FrameLayout colorLayout = (FrameLayout) view.findViewById(R.id.color_layout);
        // Background and dotted line are both picked from the same position, so they stay
        // colour-matched.
        colorLayout.setBackgroundResource(AdapterRecyclerNotificationsHelper.getCouponBkgFromPosition(position));

        View dottedLine = view.findViewById(R.id.dotted_line);
        dottedLine.setBackgroundResource(getDottedLineFromPosition(position));

        ImageView icon = (ImageView) view.findViewById(R.id.coupon_notification_image);
        // Loads the icon as a bitmap, centre-cropped and drawn through CircleTarget, with a
        // placeholder stamp shown meanwhile.
        Glide.with(getActivity())
                .load(coupon.getIcon())
                .asBitmap()
                .centerCrop()
                .placeholder(R.drawable.ic_timbro)
                .into(new CircleTarget(getActivity(), icon));

        TextView value = (TextView) view.findViewById(R.id.coupon_notification_value);
        value.setText(coupon.getValue());

        TextView description = (TextView) view.findViewById(R.id.coupon_notification_description);
        description.setText(coupon.getDescription());

        // A non-null redemption timestamp selects the claimed layout; the expiry label and date
        // views are reused to show the claim date.
        if (coupon.getRedeemed_at() != null) {
            RelativeLayout claimedLayout = (RelativeLayout) view.findViewById(R.id.claimed_section);
            claimedLayout.setVisibility(View.VISIBLE);

            TextView expLabel = (TextView) view.findViewById(R.id.exp_date_label);
            expLabel.setText(getActivity().getResources().getString(R.string.claimed_at_label));

            TextView exp = (TextView) view.findViewById(R.id.expiration_date);
            exp.setText(getPrettyDate(coupon.getRedeemed_at()));

        } else {
            TextView serial = (TextView) view.findViewById(R.id.serial_code);
            serial.setText(coupon.getSerialCode());

            ImageView imageView = (ImageView) view.findViewById(R.id.qr_code);

            // The QR bitmap encodes the same serial string shown in the text view above.
            Bitmap myBitmap = QRCode.from(coupon.getSerialCode()).bitmap();

            imageView.setImageBitmap(myBitmap);
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            imageView.setAdjustViewBounds(true);

            // A null or empty expiry hides both the date and its label.
            if (coupon.getExpires_at() != null && !coupon.getExpires_at().equals("")) {
                TextView exp = (TextView) view.findViewById(R.id.expiration_date);
                exp.setText(getPrettyDate(coupon.getExpires_at()));
            } else {
                TextView exp = (TextView) view.findViewById(R.id.expiration_date);
                exp.setVisibility(View.GONE);

                TextView expLabel = (TextView) view.findViewById(R.id.exp_date_label);
                expLabel.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Cycles themes by position % 3: 0 orange, 1 purple, 2 red, so position 4 gives purple. A
     * negative position keeps its sign under %, falls through the switch and stays orange.
     */
    private static int getDottedLineFromPosition(int position) {
        int res = R.drawable.orange_dotted_line;

        int pick = position % 3;

        switch (pick) {
            case 1:
                res = R.drawable.purple_dotted_line;
                break;
            case 2:
                res = R.drawable.red_dotted_line;
                break;
        }
        return res;
    }

    /**
     * Parses the string with Joda's DateTime constructor and prints day/month/four-digit year,
     * e.g. day 5 of month 3 becomes "05/03/" plus the year. Null or empty input gives "-"; text
     * Joda cannot parse throws IllegalArgumentException.
     */
    private String getPrettyDate(String expDate) {
        String s;
        if (expDate != null && !expDate.equals("")) {
            DateTime date = new DateTime(expDate);
            DateTimeFormatter prettier = new DateTimeFormatterBuilder()
                    .appendDayOfMonth(2)
                    .appendLiteral('/')
                    .appendMonthOfYear(2)
                    .appendLiteral('/')
                    .appendYear(4, 4)
                    .toFormatter();
            s = date.toString(prettier);
        } else {
            s = "-";
        }
        return s;
    }

}
