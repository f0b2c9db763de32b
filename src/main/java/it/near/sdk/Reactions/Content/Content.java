/*
 * Holds a content bundle that Morpheus fills from its attributes, and carries it across a Parcel.
 * The Parcel constructor reads the id and fields in exactly the order writeToParcel writes them,
 * so both must change together. The simpleNotification flag is set by SimpleNotificationReaction
 * after parsing, which is how one class serves both plugins.
 */
package it.near.sdk.Reactions.Content;

import android.os.Parcel;
import android.os.Parcelable;

import it.near.sdk.MorpheusNear.Resource;

import java.util.List;

/**
 * A content: HTML text, images and a video link, each of which may be missing. A simple
 * notification is delivered as a content too, marked by isSimpleNotification().
 */
public class Content extends Resource implements Parcelable {

    private String content;
    private String video_link;
    private String updated_at;
    private List<ImageSet> images;
    private boolean simpleNotification;

    public Content() {
    }

    protected Content(Parcel in) {
        setId(in.readString());
        content = in.readString();
        video_link = in.readString();
        updated_at = in.readString();
        // writeTypedList records a null list as a count of -1, and createTypedArrayList turns that
        // back into null, so images may be null after unparceling as well as after parsing.
        images = in.createTypedArrayList(ImageSet.CREATOR);
        // The flag travels as one byte, 1 for true and 0 for false, matching the byte written in
        // writeToParcel.
        simpleNotification = in.readByte() != 0;
    }

    public String getContent() {
        return content;
    }

    public String getVideo_link() {
        return video_link;
    }

    public String getUpdated_at() {
        return updated_at;
    }

    /**
     * Returns the images field even though the getter's name differs from the field's.
     */
    public List<ImageSet> getImages_links() {
        return images;
    }

    public boolean isSimpleNotification() {
        return simpleNotification;
    }

    public void setSimpleNotification(boolean simpleNotification) {
        this.simpleNotification = simpleNotification;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(getId());
        dest.writeString(content);
        dest.writeString(video_link);
        dest.writeString(updated_at);
        dest.writeTypedList(images);
        dest.writeByte((byte) (simpleNotification ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Content> CREATOR = new Creator<Content>() {
        @Override
        public Content createFromParcel(Parcel in) {
            return new Content(in);
        }

        @Override
        public Content[] newArray(int size) {
            return new Content[size];
        }
    };
}
