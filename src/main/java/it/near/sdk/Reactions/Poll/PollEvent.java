package it.near.sdk.Reactions.Poll;

/**
 * An answer to a poll: 1 or 2 for its first or second choice.
 */
public class PollEvent {

    private final String pollId;
    private final int answer;
    private final String recipeId;

    public PollEvent(String pollId, int answer, String recipeId) {
        this.pollId = pollId;
        this.answer = answer;
        this.recipeId = recipeId;
    }

    public String getPollId() {
        return pollId;
    }

    public int getAnswer() {
        return answer;
    }

    public String getRecipeId() {
        return recipeId;
    }
}
