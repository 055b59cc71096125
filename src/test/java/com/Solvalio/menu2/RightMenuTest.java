/*
 * Tests the right sliding menu of MainActivity: the update check answered according to a system
 * property, and the push switch kept in the tuisongToggle file. The update test watches toasts,
 * dialogs and the KWT log. A third test recreates the activity to check that the menu's collapse
 * entry acts on the new activity.
 */
package com.Solvalio.menu2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.widget.ToggleButton;

import com.Solvalio.SiteTest;
import com.Solvalio.Wait;
import com.Solvalio.sliding.MainActivity;
import com.Solvalio.util.Funcs;
import com.hzlh.Solvalio.R;

import java.io.File;

import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 15 and 16: the right menu's update check and push switch. */
@RunWith(RobolectricTestRunner.class)
public class RightMenuTest extends SiteTest {

	@AfterClass
	public static void clearVersion() {
		// Clears the property so later test classes do not see the last version set here.
		System.clearProperty("stub.update.version");
	}

	/** Same version as versionName: a toast; another: the dialog, then the unsigned download is refused. */
	@Test
	public void updateCheckRefusesUnsignedPackage() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.title_right).performClick();
		// The version the update check is answered with; 1.0 is the case that ends in the
		// up-to-date toast.
		System.setProperty("stub.update.version", "1.0");
		main.findViewById(R.id.listMenu_checkUpdate).performClick();
		Wait.until(() -> "四川人事考试网 已经是最新版本".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());

		System.setProperty("stub.update.version", "2.0");
		main.findViewById(R.id.listMenu_checkUpdate).performClick();
		Wait.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确定升级四川人事考试网 吗？", Shadows.shadowOf(ask).getMessage().toString());
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Wait.until(() -> "下载失败！！".equals(ShadowToast.getTextOfLatestToast()));
		// downloaded whole, then refused by the signature check (not lost on the way); no install dialog
		String log = ShadowLog.getLogsForTag("KWT").toString();
		// The log must show both the download path and the signature-mismatch message, so the
		// failure toast comes from the refused package, not from a failed download.
		assertTrue(log, log.contains("download/SOLVALIO2.0.apk") && log.contains("安装包签名与当前应用不一致"));
		// The downloaded package must not be left in the cache directory.
		assertFalse(new File(main.getCacheDir(), "temp.apk").exists());
		assertFalse(ShadowAlertDialog.getLatestDialog().isShowing());
	}

	/** Toggling writes "1"/"0" to tuisongToggle with a toast; a new right menu restores it. */
	@Test
	public void pushSwitchIsStoredAndRestored() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ToggleButton slip = (ToggleButton) main.findViewById(R.id.slipBtn);
		assertFalse(slip.isChecked());
		slip.performClick();
		assertEquals("推送已打开", ShadowToast.getTextOfLatestToast());
		assertEquals("1", new Funcs().readFileSdcard(main, "tuisongToggle"));

		// A fresh activity reads the stored "1" during setup, so its switch starts checked.
		MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
		slip = (ToggleButton) again.findViewById(R.id.slipBtn);
		assertTrue(slip.isChecked());
		slip.performClick();
		assertEquals("推送已关闭", ShadowToast.getTextOfLatestToast());
		assertEquals("0", new Funcs().readFileSdcard(again, "tuisongToggle"));
	}

	/** After a rotation the retained right menu's 收起菜单 closes the new activity's menu. */
	@Test
	public void collapseActsOnTheActivityARotationMakes() throws Exception {
		ActivityController<MainActivity> shown = Robolectric.buildActivity(MainActivity.class).setup();
		// recreate rebuilds the activity as a configuration change does, keeping any retained
		// fragments.
		shown.recreate();
		MainActivity main = shown.get();
		main.findViewById(R.id.title_right).performClick();
		assertTrue(main.sm2.isMenuShowing());
		// The lookup is limited to menu_frame2 so that listMenu_1 is taken from the right menu.
		main.findViewById(R.id.menu_frame2).findViewById(R.id.listMenu_1).performClick();
		assertFalse(main.sm2.isMenuShowing());
	}
}
