package com.garnetor.mergegames.mergeland.free;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.google.firebase.provider.FirebaseInitProvider;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class UnityPlayerActivityTest {

    /** Android starts the manifest's providers, then its launcher. */
    static UnityPlayerActivity launch() {
        // Runs the Firebase provider before the activity is built, matching the order Android uses
        // for manifest providers.
        Robolectric.setupContentProvider(FirebaseInitProvider.class);
        // Resolved from the manifest, so tests go through the real launcher entry;
        // launchesThroughUnityBaseActivity checks its category.
        Intent main = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(BuildConfig.APPLICATION_ID);
        return Robolectric.buildActivity(UnityPlayerActivity.class, main).setup().get();
    }

    /** Unity calls a method by name. */
    static void call(UnityPlayerActivity activity, String name) throws Exception {
        // Finds only no-argument methods declared on UnityPlayerActivity itself, private ones
        // included, which setAccessible then allows invoking.
        var method = UnityPlayerActivity.class.getDeclaredMethod(name);
        method.setAccessible(true);
        method.invoke(activity);
        // Runs whatever the method posted to the main looper before the caller reads logs or
        // intents.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static List<String> log(String tag) {
        // Messages only, in logging order; an empty list when nothing was logged under the tag.
        return ShadowLog.getLogsForTag(tag).stream().map(log -> log.msg).toList();
    }

    static List<String> awaitUnity(int count) throws InterruptedException {
        // At most 200 rounds of 50 ms, about ten seconds. The list is returned even if count was
        // never reached, so callers must assert on its contents.
        for (int i = 0; i < 200 && log("Unity").size() < count; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return log("Unity");
    }

    /** The next activity started, and what a chooser is around. */
    static String started(UnityPlayerActivity activity) {
        // Removes the intent it returns, so repeated calls walk through started activities in
        // order.
        Intent started = shadowOf(activity).getNextStartedActivity();
        // Only a chooser carries a target here; for any other intent inner is null and just the
        // outer URI is returned.
        Intent inner = started.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
        return started.toUri(0) + (inner == null ? "" : " around " + inner.toUri(0));
    }

    @Test
    public void launchesThroughUnityBaseActivity() {
        UnityPlayerActivity activity = launch();
        assertTrue(activity.isResumed() && activity.getIntent().hasCategory(Intent.CATEGORY_LAUNCHER));
    }

    @Test
    public void restartCommitsPrefsAndStartsItselfAgain() throws Exception {
        UnityPlayerActivity activity = launch();
        call(activity, "RestartApp");
        assertEquals("RestartApp: 000 true", log("调试信息").get(0));
        assertTrue(activity.isFinishing());
        // 0x4000000 is FLAG_ACTIVITY_CLEAR_TOP, set on an explicit intent for the activity itself.
        assertEquals("#Intent;launchFlags=0x4000000;component=com.garnetor.mergegames.mergeland.free/.UnityPlayerActivity;end",
                started(activity));
    }

    @Test
    public void emailOpensChooserWithEncodedBody() {
        UnityPlayerActivity activity = launch();
        // The space becomes %20 and & becomes %26 in the expected mailto URI, so the body cannot
        // be cut short at the ampersand.
        activity.GotoEmail("a b & c");
        assertEquals("#Intent;action=android.intent.action.CHOOSER;S.android.intent.extra.TITLE=Please%20choose%20a%20contact%20method.;end"
                + " around mailto:contact@studio.example?subject=AliceMergeland_Android&body=a%20b%20%26%20c"
                + "#Intent;action=android.intent.action.SENDTO;end", started(activity));
    }

    @Test
    public void referrerFromPlayStoreReachesUnity() throws Exception {
        new PlayStoreReferrerService("utm_source=a&utm_medium=b", 1700000000, 1700000100);
        call(launch(), "GetRefererUrl");
        assertEquals(List.of("Initializer.OnInstallReferrerSetupFinished(utm_source=a&utm_medium=b)"), log("Unity"));
        // The click and install times are logged as plain seconds under their own tags.
        assertEquals(List.of("1700000000"), log("Alex referrerClickTime"));
        assertEquals(List.of("1700000100"), log("Alex appInstallTime"));
    }

    @Test
    public void noPlayStoreSendsNothing() throws Exception {
        call(launch(), "GetRefererUrl");
        assertEquals(List.of(), log("Unity"));
    }

    @Test
    public void installationIdIsSentTheSameTwice() throws Exception {
        UnityPlayerActivity activity = launch();
        call(activity, "GetFirebaseId");
        call(activity, "GetFirebaseId");
        List<String> sent = awaitUnity(2);
        // The id's value is unknown, so only its shape is matched; equality with the second send
        // shows it stays stable.
        assertTrue(sent.get(0).matches("\\(singleton\\) AliceWonderland.GameManager.OnInstallationIdCallback\\(.+\\)"));
        assertEquals(sent.get(0), sent.get(1));
    }
}
