/*
 * Launches MainActivity through Host.start and prints a text snapshot of the screen to standard
 * output. The snapshot lists the promotion dialog if one is showing, each tab label, the current
 * page with its title, and every track row's title and length. It asserts nothing, so it passes
 * whenever startup and row lookup succeed.
 */
package welvono.com.mansouralsalmi;

import android.app.Dialog;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * Starts the app: launches MainActivity in Robolectric and prints what the screen shows. Run by
 * the README's start command, not by the plain test run.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        MainActivity activity = Host.start().get();

        // This is null when no dialog was shown in this run. The isShowing check also skips a
        // dialog that was already dismissed.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("Dialog: " + ((TextView) dialog.findViewById(R.id.txtApp)).getText()
                    + " [" + ((TextView) dialog.findViewById(R.id.btnDownload)).getText()
                    + "] [" + ((TextView) dialog.findViewById(R.id.btnNoThanks)).getText()
                    + "] [" + ((TextView) dialog.findViewById(R.id.btnDontShow)).getText() + "]");
        }

        TabLayout tabs = activity.findViewById(R.id.tab_layout);
        for (int i = 0; i < tabs.getTabCount(); i++) {
            System.out.println("Tab " + i + ": " + tabs.getTabAt(i).getText());
        }
        ViewPager pager = activity.findViewById(R.id.viewPager);
        // The page title comes from the pager's adapter for the page currently selected.
        System.out.println("Current page: " + pager.getCurrentItem() + " ("
                + pager.getAdapter().getPageTitle(pager.getCurrentItem()) + ")");

        RecyclerView list = activity.findViewById(R.id.recyclerView);
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // Host.row scrolls each row into view first, because the list binds only rows near the
            // viewport.
            View row = Host.row(activity, i);
            System.out.println(((TextView) row.findViewById(R.id.title)).getText() + "  "
                    + ((TextView) row.findViewById(R.id.duration)).getText());
        }
    }
}
