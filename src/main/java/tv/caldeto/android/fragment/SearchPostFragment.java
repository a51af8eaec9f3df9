/*
 * Posts list for a search: newInstance puts query type "search" and the given text as query_arg
 * into the fragment's arguments.
 */
package tv.caldeto.android.fragment;

import android.os.Bundle;

public class SearchPostFragment extends PostsFragment {
    public static SearchPostFragment newInstance(String param) {
        SearchPostFragment fragment = new SearchPostFragment();
        Bundle args = new Bundle();
        args.putString("query_type", "search");
        args.putString("query_arg", param);
        fragment.setArguments(args);
        return fragment;
    }
}
