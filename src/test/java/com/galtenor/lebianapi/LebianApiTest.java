/*
 * Runs the static wrapper against a real activity under Robolectric. It checks the host package
 * lookup, and that the small-package state holds until a full download completes. It also checks
 * that a download is refused while downloads are closed and succeeds once they are reopened.
 */
package com.galtenor.lebianapi;

import static org.junit.Assert.*;

import android.app.Activity;

import java.lang.reflect.InvocationHandler;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LebianApiTest {
    @Test
    public void reachesTheSdkAndFallsBack() {
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        assertEquals(game.getPackageName(), LebianApi.getHostPackageInfo(game).packageName);
        assertTrue(LebianApi.isSmallPkg(game));

        List<Object> answers = new ArrayList<>();
        // The handler accepts any callback interface and records its first two arguments joined by
        // a space, so the progress answer reads current size, then total size.
        InvocationHandler callback = (proxy, method, args) -> answers.add(args[0] + " " + args[1]);
        LebianApi.closeDownload(game);
        LebianApi.downloadFullRes(game); // refused while closed: only logged
        assertFalse(LebianApi.isDownloadFinished(game));
        LebianApi.openDownload(game);
        LebianApi.downloadFullRes(game);
        // One completed full download turns finished and after-update on, and small-package off,
        // together.
        assertTrue(LebianApi.isDownloadFinished(game) && LebianApi.afterUpdate() && !LebianApi.isSmallPkg(game));
        LebianApi.queryUpdate(game, callback, "check");
        LebianApi.getDownloadProportion(game, callback);
        assertEquals("0 check", answers.get(0));
        assertEquals(LebianApi.getCurrentDlSize(game) + " " + LebianApi.getTotalSize(game), answers.get(1));
        assertTrue(LebianApi.getCurrentDlSize(game) > 0);

        // The SDK throws for a file it cannot find, and has no getTotalSize(Context, boolean).
        assertEquals(-2, LebianApi.singleFileDownload(game, "no-such-file"));
        assertEquals(0L, LebianApi.getTotalSize(game, true));
    }
}
