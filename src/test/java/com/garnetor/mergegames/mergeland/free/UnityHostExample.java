/*
 * Drives UnityPlayerActivity end to end the way the game would, printing the log to stdout instead
 * of asserting. A fake Play Store is installed first only when the referrer system property is
 * set. Then the referrer, installation id, email and restart calls run in turn, and the started
 * activities are printed.
 */
package com.garnetor.mergegames.mergeland.free;

import static com.garnetor.mergegames.mergeland.free.UnityPlayerActivityTest.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowLog;

/** Android launches the activity, then Unity calls its methods. */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {
    @Test
    public void run() throws Exception {
        ShadowLog.stream = System.out;
        // Without the property no store is installed, so GetRefererUrl sends nothing to Unity.
        if (System.getProperty("referrer") != null) {
            new PlayStoreReferrerService(System.getProperty("referrer"), 1700000000, 1700000100);
        }
        UnityPlayerActivity activity = launch();
        call(activity, "GetRefererUrl");
        call(activity, "GetFirebaseId");
        // Polls until one more "Unity" line exists than already logged, since the installation id
        // callback can arrive later.
        awaitUnity(log("Unity").size() + 1);
        activity.GotoEmail(System.getProperty("content", ""));
        call(activity, "RestartApp");
        // Each call consumes one started intent: first the email chooser, then the restart.
        System.out.println("started: " + started(activity));
        System.out.println("started: " + started(activity));
    }
}
