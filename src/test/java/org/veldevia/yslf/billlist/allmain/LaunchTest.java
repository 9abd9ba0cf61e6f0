/*
 * Checks the path from the launcher activity to MainMain under each permission outcome, and how
 * the first-run guide that MainMain opens comes to an end. The launch helper builds the manifest's
 * launcher, checks that the system permission screen is the only thing it starts, and then feeds
 * back the answer. Each test reads the activities started afterwards from the shadows.
 */
package org.veldevia.yslf.billlist.allmain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.veldevia.yslf.billlist.R;
import org.veldevia.yslf.billlist.TestSupport;
import org.veldevia.yslf.billlist.menu.FirstRun;

/** The launcher asks for storage, opens MainMain either way, and the first-run guide ends on page 3. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // The databases live in static singletons, so each test begins with new instances.
        TestSupport.resetDatabases();
    }

    /** Starts the launcher activity from the manifest and answers its permission request. */
    private Activity launch(int answer) throws Exception {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity welcome = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        ShadowActivity.PermissionsRequest req = shadowOf(welcome).getLastRequestedPermission();
        // Two permissions are requested together, which is why the answer below carries two codes.
        assertEquals(2, req.requestedPermissions.length);
        // the system permission screen is all that opens before the answer
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(welcome).getNextStartedActivity().getAction());
        // Nothing else has started yet, so MainMain can only come from the answer and not from
        // onCreate.
        assertNull(shadowOf(welcome).getNextStartedActivity());
        // Only a grant is recorded in the shadow. On a denial, permission checks keep failing,
        // which matches the denial codes.
        if (answer == PackageManager.PERMISSION_GRANTED) {
            shadowOf(app).grantPermissions(req.requestedPermissions);
        }
        welcome.onRequestPermissionsResult(req.requestCode, req.requestedPermissions, new int[]{answer, answer});
        return welcome;
    }

    @Test
    public void grantedLaunchOpensMainAndFirstRunGuideEndsOnThirdPage() throws Exception {
        Activity welcome = launch(PackageManager.PERMISSION_GRANTED);
        Intent main = shadowOf(welcome).getNextStartedActivity();
        assertEquals(MainMain.class.getName(), main.getComponent().getClassName());
        // The launcher closes itself after handing over to MainMain, and a grant shows no toast.
        assertTrue(welcome.isFinishing());
        assertEquals(0, ShadowToast.shownToastCount());

        MainMain mainMain = Robolectric.buildActivity(MainMain.class, main).setup().get();
        // On a fresh install, MainMain's first start opens FirstRun.
        Intent guide = shadowOf(mainMain).getNextStartedActivity();
        assertEquals(FirstRun.class.getName(), guide.getComponent().getClassName());

        FirstRun firstRun = Robolectric.buildActivity(FirstRun.class, guide).setup().get();
        ViewPager pager = firstRun.findViewById(R.id.firstrun_viewpager);
        assertEquals(3, pager.getAdapter().getCount());
        // back pages forward instead of leaving; page 2 (index 1) does not end the guide yet
        firstRun.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // From the first page, index 0, back moves to index 1 rather than closing the guide.
        assertEquals(1, pager.getCurrentItem());
        assertFalse(firstRun.isFinishing());
        assertTrue(FirstRun.isFirstRun());
        // so does the menu key; reaching page 3 ends the guide for good
        firstRun.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        // The menu key moves on to index 2, the last of three pages. This finishes the guide and
        // clears the first-run flag.
        assertTrue(firstRun.isFinishing());
        assertFalse(FirstRun.isFirstRun());
        // A later MainMain, built without an intent, no longer starts the guide.
        MainMain again = Robolectric.buildActivity(MainMain.class).setup().get();
        assertNull(shadowOf(again).getNextStartedActivity());
    }

    @Test
    public void deniedPermissionToastsAndStillOpensMain() throws Exception {
        Activity welcome = launch(PackageManager.PERMISSION_DENIED);
        assertEquals(MainMain.class.getName(),
                shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
        // A denial shows exactly two toasts, yet the launcher still hands over to MainMain.
        assertEquals(2, ShadowToast.shownToastCount());
        assertTrue(ShadowToast.showedToast("存储卡读写权限获取失败"));
        assertTrue(ShadowToast.showedToast("记事本功能被禁用"));
    }

    @Test
    public void alreadyGrantedOpensMainWithoutAsking() {
        // With both permissions already held, Welcome neither asks nor opens the permission screen
        // and goes straight to MainMain.
        shadowOf(app).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Welcome welcome = Robolectric.buildActivity(Welcome.class).setup().get();
        assertNull(shadowOf(welcome).getLastRequestedPermission());
        assertEquals(MainMain.class.getName(),
                shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
        assertTrue(welcome.isFinishing());
    }
}
