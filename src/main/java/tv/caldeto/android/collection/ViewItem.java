package tv.caldeto.android.collection;

/**
 * Collection items will implement it for use in the adapter
 */

public interface ViewItem {
    int getType();

    /**
     * Every adapter item must supply both a type and an id.
     */
    String getId();
}
