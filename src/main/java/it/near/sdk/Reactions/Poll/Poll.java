/*
 * Holds a poll bundle parsed by Morpheus, plus the id of the recipe that delivered it, which
 * PollReaction sets after parsing so that an answer can name its recipe. All six strings, id
 * first, are written to a Parcel and read back by the Parcel constructor in the same order.
 */
package it.near.sdk.Reactions.Poll;

import android.os.Parcel;
import android.os.Parcelable;

import it.near.sdk.MorpheusNear.Resource;

/**
 * A poll: a question with two answers, and the recipe that delivered it.
 */
public class Poll extends Resource implements Parcelable {

    private String question;
    private String choice_1;
    private String choice_2;
    private String updated_at;
    /**
     * PollReaction fills this with the delivering recipe's id after parsing, overwriting whatever
     * the parser set.
     */
    private String recipeId;

    public Poll() {
    }

    protected Poll(Parcel in) {
        setId(in.readString());
        question = in.readString();
        choice_1 = in.readString();
        choice_2 = in.readString();
        updated_at = in.readString();
        recipeId = in.readString();
    }

    public String getQuestion() {
        return question;
    }

    public String getChoice_1() {
        return choice_1;
    }

    public String getChoice_2() {
        return choice_2;
    }

    public String getUpdated_at() {
        return updated_at;
    }

    public String getRecipeId() {
        return recipeId;
    }

    public void setRecipeId(String recipeId) {
        this.recipeId = recipeId;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(getId());
        dest.writeString(question);
        dest.writeString(choice_1);
        dest.writeString(choice_2);
        dest.writeString(updated_at);
        dest.writeString(recipeId);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Poll> CREATOR = new Creator<Poll>() {
        @Override
        public Poll createFromParcel(Parcel in) {
            return new Poll(in);
        }

        @Override
        public Poll[] newArray(int size) {
            return new Poll[size];
        }
    };
}
