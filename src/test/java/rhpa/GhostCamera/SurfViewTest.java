/*
 * Drives SurfView and the activity's sensor listener without hardware. Handmade NV21 frames go
 * through Robolectric's camera shadow, and ShadowFaceDetector finds their dark eyes. Sensor events
 * go through the SensorManager shadow.
 */
package rhpa.GhostCamera;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

@RunWith(RobolectricTestRunner.class)
public class SurfViewTest {

	// An NV21 frame of the camera's 640x480 preview: vertical stripes, so the ring that FindFace
	// samples has contrast, and two 6x6 black eyes whose left edges are at x and x + 40.
	static byte[] frame(int x, int y) {
		// 640x480 luma bytes (307200) plus half as many for chroma make 460800 in all; chroma
		// stays zero since SurfView reads only the luma.
		byte[] data = new byte[640 * 480 * 3 / 2];
		for (int i = 0; i < 640 * 480; i++)
			data[i] = (byte) ((i % 640 / 2) % 2 == 0 ? 100 : 200);
		// A negative x skips the eyes, so frame(-1, 0) has no dark pixel and no face.
		for (int dy = 0; dy < 6 && x >= 0; dy++)
			for (int dx = 0; dx < 6; dx++) {
				data[(y + dy) * 640 + x + dx] = 0;
				data[(y + dy) * 640 + x + 40 + dx] = 0;
			}
		return data;
	}

	@Test
	public void ghostScan_marksFaceWithRedBox() {
		GhostCameraActivity a = GhostCameraActivityTest.start();
		SurfView view = a.m_myview;
		SurfaceHolder holder = view.getHolder();
		// The fake holder does not call the callbacks on its own, so the test calls each one
		// itself; 17 is ImageFormat.NV21.
		for (SurfaceHolder.Callback c : shadowOf(view).getFakeSurfaceHolder().getCallbacks()) {
			c.surfaceCreated(holder);
			c.surfaceChanged(holder, 17, view.getWidth(), view.getHeight());
		}
		ImageView target = a.targetImage;

		// eyes centred at (302.5, 242.5) and (342.5, 242.5): the box is 270..374 x 174..310
		shadowOf(view.m_camera).invokePreviewCallback(frame(300, 240));
		assertEquals(View.VISIBLE, target.getVisibility());
		// getLeft and getTop are taken as 0 here, so the expected place is the preview box times
		// the scale alone.
		float sx = view.getWidth() / 640f, sy = view.getHeight() / 480f;
		assertEquals(270 * sx, target.getX(), 0.01);
		assertEquals(174 * sy, target.getY(), 0.01);
		// The size is cast to int as SurfView does, so the sizes match exactly.
		assertEquals((int) (104 * sx), target.getLayoutParams().width);
		assertEquals((int) (136 * sy), target.getLayoutParams().height);

		shadowOf(view.m_camera).invokePreviewCallback(frame(-1, 0));
		assertEquals(View.INVISIBLE, target.getVisibility());

		// The box is shown again first, so the hide below can only come from the edge frame.
		shadowOf(view.m_camera).invokePreviewCallback(frame(300, 240));
		assertEquals(View.VISIBLE, target.getVisibility());
		// eyes near the left edge: the box would start left of the frame
		shadowOf(view.m_camera).invokePreviewCallback(frame(10, 240));
		assertEquals(View.INVISIBLE, target.getVisibility());
	}

	static void send(SensorManager sm, Sensor sensor, int accuracy, float... values) {
		shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
				.setSensor(sensor).setValues(values).setAccuracy(accuracy).setTimestamp(1).build());
	}

	@Test
	public void orientation_reachesView() {
		SensorManager sm = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		Sensor acc = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		Sensor mag = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD);
		shadowOf(sm).addSensor(acc);
		shadowOf(sm).addSensor(mag);
		ActivityController<GhostCameraActivity> c = Robolectric.buildActivity(GhostCameraActivity.class).setup();
		GhostCameraActivity a = c.get();
		SurfView view = a.m_myview;

		// upright, camera to the east and tilted 30 degrees down; north is to the phone's left
		send(sm, acc, SensorManager.SENSOR_STATUS_UNRELIABLE, 0, 8.5f, 4.9f);
		send(sm, mag, SensorManager.SENSOR_STATUS_UNRELIABLE, -20, -40, 0);
		assertEquals(0, view.direction + view.pitch + view.roll, 0);

		send(sm, acc, SensorManager.SENSOR_STATUS_ACCURACY_HIGH, 0, 8.5f, 4.9f);
		send(sm, mag, SensorManager.SENSOR_STATUS_ACCURACY_HIGH, -20, -40, 0);
		assertEquals(5, view.direction, 0); // 90 degrees, limited to 5 from the last (0)
		assertEquals(30, view.pitch, 0.1);
		assertEquals(0, view.roll, 0.1);

		// camera turned to the west: the heading goes 5, 0, 355 the short way round north
		send(sm, mag, SensorManager.SENSOR_STATUS_ACCURACY_HIGH, 20, -40, 0);
		send(sm, mag, SensorManager.SENSOR_STATUS_ACCURACY_HIGH, 20, -40, 0);
		assertEquals(355, a.lastDirection, 0.1);

		// the sensors stop while paused and run again on resume
		c.pause();
		assertFalse(shadowOf(sm).hasListener(a.oriL));
		c.resume();
		assertTrue(shadowOf(sm).hasListener(a.oriL));
	}
}
