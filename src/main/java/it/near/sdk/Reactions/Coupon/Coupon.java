/*
 * Holds a coupon bundle parsed by Morpheus and carries it across a Parcel as eight strings
 * followed by the icon. The Parcel constructor mirrors writeToParcel field by field, so a new
 * field must be added at the same position in both. Dates are kept as the strings the back end
 * sent; nothing here parses them.
 */
package it.near.sdk.Reactions.Coupon;

import android.os.Parcel;
import android.os.Parcelable;

import it.near.sdk.MorpheusNear.Resource;
import it.near.sdk.Reactions.Content.ImageSet;

/**
 * A coupon as handed out to a profile: its terms, its serial and when it was claimed and
 * redeemed.
 */
public class Coupon extends Resource implements Parcelable {

    private String name;
    private String description;
    private String value;
    private String expires_at;
    private String claimed_at;
    private String redeemed_at;
    private String serial;
    private ImageSet icon;

    public Coupon() {
    }

    protected Coupon(Parcel in) {
        setId(in.readString());
        name = in.readString();
        description = in.readString();
        value = in.readString();
        expires_at = in.readString();
        claimed_at = in.readString();
        redeemed_at = in.readString();
        serial = in.readString();
        // The icon is a nested Parcelable: readParcelable needs ImageSet's class loader to find
        // its CREATOR, and it returns null when a null icon was written.
        icon = in.readParcelable(ImageSet.class.getClassLoader());
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getValue() {
        return value;
    }

    public String getExpires_at() {
        return expires_at;
    }

    public String getClaimedAt() {
        return claimed_at;
    }

    public String getRedeemedAt() {
        return redeemed_at;
    }

    public String getSerial() {
        return serial;
    }

    public ImageSet getIconSet() {
        return icon;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(getId());
        dest.writeString(name);
        dest.writeString(description);
        dest.writeString(value);
        dest.writeString(expires_at);
        dest.writeString(claimed_at);
        dest.writeString(redeemed_at);
        dest.writeString(serial);
        // flags is passed through so the icon is written under the same rules as the coupon that
        // holds it.
        dest.writeParcelable(icon, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Coupon> CREATOR = new Creator<Coupon>() {
        @Override
        public Coupon createFromParcel(Parcel in) {
            return new Coupon(in);
        }

        @Override
        public Coupon[] newArray(int size) {
            return new Coupon[size];
        }
    };
}
