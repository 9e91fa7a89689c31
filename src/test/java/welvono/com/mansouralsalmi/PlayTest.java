package welvono.com.mansouralsalmi;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class PlayTest {

    @Test
    public void tapOnRowPlaysItsTrack() throws Exception {
        MainActivity activity = Host.start().get();

        Host.row(activity, 2).performClick();

        assertEquals("التلاوة 3", ((TextView) activity.findViewById(R.id.txtCurrentTitle)).getText().toString());
        assertEquals("0:11", ((TextView) activity.findViewById(R.id.txtTotalTime)).getText().toString());
    }
}
