/*
 * Supplies the About page's view by inflating the about layout; it holds no state and handles no
 * input.
 */
package welvono.com.mansouralsalmi;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Page 1 of MainActivity's pager: a short text about the app.
 */
public class About extends Fragment {

    public About() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Passing false leaves the view unattached, because the fragment manager adds the returned
        // view to the container itself.
        return inflater.inflate(R.layout.fragment_about, container, false);
    }
}
