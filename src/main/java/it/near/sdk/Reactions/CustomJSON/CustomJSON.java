/*
 * Holds an app-defined payload in its content string, which Morpheus fills from the bundle, and
 * parcels it as the id followed by that text. The Parcel constructor reads the two strings back in
 * that order, so they must stay aligned.
 */
package it.near.sdk.Reactions.CustomJSON;

import android.os.Parcel;
import android.os.Parcelable;

import it.near.sdk.MorpheusNear.Resource;

/**
 * A JSON object the app defines, kept as its JSON text.
 */
public class CustomJSON extends Resource implements Parcelable {

    private String content;

    public CustomJSON() {
    }

    protected CustomJSON(Parcel in) {
        setId(in.readString());
        content = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(getId());
        dest.writeString(content);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<CustomJSON> CREATOR = new Creator<CustomJSON>() {
        @Override
        public CustomJSON createFromParcel(Parcel in) {
            return new CustomJSON(in);
        }

        @Override
        public CustomJSON[] newArray(int size) {
            return new CustomJSON[size];
        }
    };
}
