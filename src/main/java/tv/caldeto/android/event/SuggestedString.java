package tv.caldeto.android.event;

public class SuggestedString {

    /**
     * The suggestion the user picked, to be put into the search box.
     */
    private String string;

    public SuggestedString(String string) {
        this.string = string;
    }

    public String getString() {
        return string;
    }
}
