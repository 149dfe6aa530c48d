/*
 * Covers both upgrade paths and the version comparison. The app offers a newer version at start
 * and hands the downloaded package to an install intent. The box firmware upgrade runs from the
 * Mine grid through its progress page. AppUpgradeUtils.compareVersion returns its COMPARE_
 * results. The server's app and box JSON stand for the release and the device, so raising
 * last_version or reading cur_version_name shows what the code used or changed.
 */
package com.bratenor.zhuiju.activity.mine.upgrade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.bratenor.zhuiju.AppTest;
import com.bratenor.zhuiju.MyDataCenter;
import com.bratenor.zhuiju.R;
import com.bratenor.zhuiju.activity.MainActivity;
import com.bratenor.zhuiju.activity.mine.MineFragmentNewTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

public class UpgradeTest extends AppTest {

    /**
     * True only while the latest dialog is still showing and holds a view with the text; an older
     * dialog, or one already dismissed, does not count.
     */
    private static boolean dialogShows(String text) {
        return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text) != null;
    }

    @Test
    public void newerAppIsOfferedAtStartDownloadedWithProgressAndInstalled() throws Exception {
        server.app.put("last_version", "1.0.1"); // the seed's app is 1.0.0, as installed
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(waitFor(() -> dialogShows("发现新版本")));
        clickInDialog("现在升级");
        // The install intent is started through the application, so it is read from the
        // application's shadow, not the activity's.
        assertTrue(waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null));
        Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The data URI points at the downloaded package file, which must exist and not be empty.
        assertTrue(new File(install.getData().getPath()).length() > 0);
    }

    @Test
    public void firmwareUpgradeFromTheGridDownloadsAndInstallsOnTheBox() throws Exception {
        // MineFragmentNewTest.tap returns the intent that the grid item starts, so the firmware
        // page opens exactly as it would from the grid.
        Intent open = MineFragmentNewTest.tap(MineFragmentNewTest.mineTab(), "神器升级");
        FirmwareUpgradeActivity firmware = Robolectric.buildActivity(FirmwareUpgradeActivity.class, open).setup().get();
        firmware.findViewById(R.id.upgrade_btn_tv).performClick();
        clickInDialog("继续");
        Intent progress = shadowOf(firmware).getNextStartedActivity();
        UpgradeProgressActivity upgrade = Robolectric.buildActivity(UpgradeProgressActivity.class, progress).setup().get();
        assertTrue(waitFor(upgrade::isFinishing)); // four download looks a second apart, then three install steps
        upgrade.finish(); // as a second report of the last step does
        // After the install steps the server's box reports 1.0.19, so the upgrade did reach the
        // device.
        assertEquals("1.0.19", server.box.getString("cur_version_name"));
        // the upgrade page tells the firmware page, which waits for the rebooting box
        assertTrue(waitFor(() -> dialogShows("盒子在重启,请稍等....")));

        // a page opened before the firmware is known asks the box
        MyDataCenter.getInstance().setFirmware(null);
        // With the firmware in MyDataCenter cleared and no intent given, setup must still
        // complete, since the page then has to ask the box.
        Robolectric.buildActivity(UpgradeProgressActivity.class).setup();
    }

    @Test
    public void versionsCompareByPartsAndMinorOrMajorDifferencesCountDouble() {
        // Parts are compared as numbers, so 9 is less than 18 in the last place, unlike string
        // order.
        assertEquals(AppUpgradeUtils.COMPARE_EQUAL, AppUpgradeUtils.compareVersion("1.0.18", "1.0.18"));
        assertEquals(AppUpgradeUtils.COMPARE_LESS, AppUpgradeUtils.compareVersion("1.0.9", "1.0.18"));
        assertEquals(AppUpgradeUtils.COMPARE_GREATER, AppUpgradeUtils.compareVersion("1.0.18", "1.0.9"));
        // A difference in the first or second part gives a BIG result: 1.0.18 against 1.1.0 is
        // BIG_LESS even though its last part is larger.
        assertEquals(AppUpgradeUtils.COMPARE_BIG_LESS, AppUpgradeUtils.compareVersion("1.0.18", "1.1.0"));
        assertEquals(AppUpgradeUtils.COMPARE_BIG_GREATER, AppUpgradeUtils.compareVersion("2.0.0", "1.9.9"));
        // a missing part counts as 0
        assertEquals(AppUpgradeUtils.COMPARE_EQUAL, AppUpgradeUtils.compareVersion("1.0", "1.0.0"));
    }
}
