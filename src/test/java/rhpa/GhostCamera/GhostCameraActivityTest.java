/*
 * Robolectric tests of GhostCameraActivity. A full start wires SurfView and its target image, adds
 * an ad banner and asks for landscape. Options menu item 1 opens a usage dialog whose texts follow
 * the locale. The exit button and stopping the activity both finish it.
 */
package rhpa.GhostCamera;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class GhostCameraActivityTest {

	/**
	 * setup runs the activity through create, start, resume and visible; SurfViewTest reuses this
	 * helper.
	 */
	static GhostCameraActivity start() {
		return Robolectric.buildActivity(GhostCameraActivity.class).setup().get();
	}

	@Test
	public void start_setsLayoutCameraViewAndBanner() {
		GhostCameraActivity a = start();
		SurfView view = a.findViewById(R.id.cameraView);
		assertSame(view, a.m_myview);
		assertSame(a, view.mGhostCameraActivity);
		// Under the default English locale the activity sets 2, so onDraw writes the English line.
		assertEquals(2, view.language);
		assertSame(a.findViewById(R.id.targetImage), view.targetImage);
		RelativeLayout benner = a.findViewById(R.id.benner);
		assertTrue(benner.getChildAt(0) instanceof AdView);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, a.getRequestedOrientation());
	}

	/**
	 * Item 1's title proves which language's menu was built; the dialog is read back as the latest
	 * one shown.
	 */
	static AlertDialog selectInfo(GhostCameraActivity a, String title) {
		Menu menu = new RoboMenu(a);
		assertTrue(a.onCreateOptionsMenu(menu));
		assertEquals(title, menu.findItem(1).getTitle());
		assertTrue(a.onOptionsItemSelected(menu.findItem(1)));
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void infoMenu_english() {
		GhostCameraActivity a = start();
		AlertDialog dialog = selectInfo(a, "Infomation");
		assertEquals("Use Infomation", shadowOf(dialog).getTitle());
		assertTrue(shadowOf(dialog).getMessage().toString().contains("marked by red box"));
		Button ok = dialog.getButton(DialogInterface.BUTTON_NEUTRAL);
		assertEquals("OK", ok.getText());
		ok.performClick();
		// The dismiss is posted, so the main looper must run before isShowing turns false.
		shadowOf(a.getMainLooper()).idle();
		assertFalse(dialog.isShowing());
		// Any item other than 1 is left unhandled.
		assertFalse(a.onOptionsItemSelected(new RoboMenu(a).add(0, 2, 0, "other")));
	}

	@Test
	@Config(qualifiers = "ko")
	public void infoMenu_korean() {
		AlertDialog dialog = selectInfo(start(), "정보");
		assertEquals("사용정보", shadowOf(dialog).getTitle());
		assertTrue(shadowOf(dialog).getMessage().toString().contains("붉은 박스"));
	}

	@Test
	public void exit_buttonAndStopFinish() {
		GhostCameraActivity a = start();
		ViewGroup root = (ViewGroup) a.findViewById(R.id.cameraView).getParent();
		View button = null;
		// The loop keeps the last Button among the camera view's siblings; with none, the click
		// throws.
		for (int i = 0; i < root.getChildCount(); i++)
			if (root.getChildAt(i) instanceof Button) button = root.getChildAt(i);
		button.performClick();
		assertTrue(a.isFinishing());

		// Stopping alone, without a click, must also finish the activity.
		GhostCameraActivity b = Robolectric.buildActivity(GhostCameraActivity.class).setup().stop().get();
		assertTrue(b.isFinishing());
	}
}
