package ir.sytera.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

/** Plays the QML side: records what javaShareTextToQML hands to the Qt app's C++. */
@Implements(KSMainActivity.class)
public class ShadowKSMainActivity extends ShadowActivity {
    public static final List<String[]> sent = new ArrayList<>();

    @Implementation
    protected static void javaShareTextToQML(String chooser, String message) {
        sent.add(new String[]{chooser, message});
    }

    /** The URLs of the one message QML got, after checking its chooser and that "~~~" ends each. */
    static String[] urlsSentTo(String chooser) {
        assertEquals(1, sent.size());
        assertEquals(chooser, sent.get(0)[0]);
        assertTrue(sent.get(0)[1].endsWith("~~~"));
        return sent.get(0)[1].split("~~~");
    }
}
