/*
 * Holds the links to an image's two sizes, filled by Morpheus from the attributes big_size and
 * small_size, and used in Content's image list and as a Coupon's icon. It is written to a Parcel
 * as id, big size and small size, and the Parcel constructor reads the same three strings in the
 * same order.
 */
package it.near.sdk.Reactions.Content;

import android.os.Parcel;
import android.os.Parcelable;

import it.near.sdk.MorpheusNear.Resource;

/**
 * An image in two sizes: links to its big and small versions.
 */
public class ImageSet extends Resource implements Parcelable {

    private String big_size;
    private String small_size;

    public ImageSet() {
    }

    protected ImageSet(Parcel in) {
        setId(in.readString());
        big_size = in.readString();
        small_size = in.readString();
    }

    public String getBigSize() {
        return big_size;
    }

    public String getSmallSize() {
        return small_size;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(getId());
        dest.writeString(big_size);
        dest.writeString(small_size);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ImageSet> CREATOR = new Creator<ImageSet>() {
        @Override
        public ImageSet createFromParcel(Parcel in) {
            return new ImageSet(in);
        }

        @Override
        public ImageSet[] newArray(int size) {
            return new ImageSet[size];
        }
    };
}
