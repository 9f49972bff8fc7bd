/*
 * Holds one deck crew action as four strings (starting impulse, ending impulse, status,
 * description) read from and written back as "|"-separated text. processString fills the fields in
 * that order, and convertToString joins them in the same order.
 */
package gub.plugins.game.sfb;

import java.util.StringTokenizer;

public class DeckCrewAction {

    private String startingImpulse;
    private String endingImpulse;
    private String status;
    private String description;

    public DeckCrewAction(String input) {
        // A null input leaves all four fields null.
        processString(input);
    }

    public String getStartingImpulse() {
        return startingImpulse;
    }

    public void setStartingImpulse(String startingImpulse) {
        this.startingImpulse = startingImpulse;
    }

    public String getEndingImpulse() {
        return endingImpulse;
    }

    public void setEndingImpulse(String endingImpulse) {
        this.endingImpulse = endingImpulse;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void processString(String input) {
        if (input == null) {
            return;
        }

        // StringTokenizer drops empty tokens, so "1||done|x" gives three tokens: the starting
        // impulse is "1", the ending impulse "done", the status "x", and the description is left
        // unset.
        StringTokenizer tokenizer = new StringTokenizer(input, "|");

        if (tokenizer.hasMoreTokens()) {
            setStartingImpulse(tokenizer.nextToken());
        }

        if (tokenizer.hasMoreTokens()) {
            setEndingImpulse(tokenizer.nextToken());
        }

        // A field with no matching token keeps its earlier value, so calling processString again
        // on an existing object only overwrites the fields present.
        if (tokenizer.hasMoreTokens()) {
            setStatus(tokenizer.nextToken());
        }

        if (tokenizer.hasMoreTokens()) {
            setDescription(tokenizer.nextToken());
        }
    }

    /**
     * A null field is appended as the text "null", which processString would later read back as a
     * literal value.
     */
    public String convertToString() {
        StringBuffer buf = new StringBuffer();
        buf.append(getStartingImpulse());
        buf.append("|");
        buf.append(getEndingImpulse());
        buf.append("|");
        buf.append(getStatus());
        buf.append("|");
        buf.append(getDescription());
        return buf.toString();
    }
}
