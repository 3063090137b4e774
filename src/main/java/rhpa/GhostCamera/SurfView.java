/*
 * Shows the camera preview, moves and sizes a separate ImageView over a face found in each frame,
 * and draws direction, pitch and roll as one text line. The surface callbacks must run in order:
 * surfaceCreated opens the camera, surfaceChanged reads the preview size, builds m_detector and
 * starts frames, and surfaceDestroyed releases the camera. Sensor code pushes angles through
 * setrotate, and its invalidate leads to onDraw.
 */
package rhpa.GhostCamera;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;

import java.io.IOException;

// 카메라 미리보기: 유령(얼굴)을 찾아 붉은 박스로 표시하고, 방향을 한 줄로 보여준다.
public class SurfView extends SurfaceView implements SurfaceHolder.Callback, Camera.PreviewCallback {

	GhostCameraActivity mGhostCameraActivity;
	/**
	 * 1 picks the Korean text in onDraw; every other value picks English.
	 */
	int language = 1;
	float direction, pitch, roll;

	ImageView targetImage;
	Camera m_camera;
	MulFaceDetector m_detector;
	int m_previewWidth, m_previewHeight;
	Paint m_paint = new Paint();

	public SurfView(Context context, AttributeSet attrs) {
		super(context, attrs);
		getHolder().addCallback(this);
		// A SurfaceView draws nothing until this is cleared.
		setWillNotDraw(false);
		m_paint.setColor(Color.WHITE);
		m_paint.setTextSize(24);
	}

	public void setTargetImageView(ImageView image) {
		targetImage = image;
	}

	// From the accelerometer and magnetic readings.
	public void setrotate(float roll, float direction, float pitch) {
		this.roll = roll;
		this.direction = direction;
		this.pitch = pitch;
		invalidate();
	}

	// From an orientation-sensor reading, in its order.
	public void setrotate2(float azimuth, float pitch, float roll) {
		setrotate(roll, azimuth, pitch);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		m_camera = Camera.open();
		try {
			m_camera.setPreviewDisplay(holder);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		Camera.Size size = m_camera.getParameters().getPreviewSize();
		m_previewWidth = size.width;
		m_previewHeight = size.height;
		m_detector = new MulFaceDetector(size.width, size.height, 1);
		// This is set last, after the sizes and the detector, so no frame reaches onPreviewFrame
		// before they exist.
		m_camera.setPreviewCallback(this);
		m_camera.startPreview();
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// The callback is cleared before release so that no frame is handed to this view for a
		// released camera.
		m_camera.setPreviewCallback(null);
		m_camera.stopPreview();
		m_camera.release();
		m_camera = null;
	}

	// 미리보기 한 장마다 유령을 찾는다.
	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		// NV21 starts with the Y plane, one byte a pixel: grey is enough for the detector.
		int[] pixels = new int[m_previewWidth * m_previewHeight];
		// Each luma byte becomes an opaque grey: byte 100 (0x64) times 0x010101 gives 0x646464, so
		// 0xff646464; the & 0xff keeps bytes above 127 from turning negative.
		for (int i = 0; i < pixels.length; i++)
			pixels[i] = 0xff000000 | (data[i] & 0xff) * 0x010101;
		Bitmap bitmap = Bitmap.createBitmap(pixels, m_previewWidth, m_previewHeight, Bitmap.Config.RGB_565);
		if (m_detector.FindFace(bitmap) > 0) {
			// The box goes from preview to view coordinates.
			float sx = (float) getWidth() / m_previewWidth;
			float sy = (float) getHeight() / m_previewHeight;
			Rect face = m_detector.OutFace;
			// getLeft and getTop are measured in this view's parent, so the box lines up only when
			// targetImage has that same parent.
			targetImage.setX(getLeft() + face.left * sx);
			targetImage.setY(getTop() + face.top * sy);
			targetImage.getLayoutParams().width = (int) (face.width() * sx);
			targetImage.getLayoutParams().height = (int) (face.height() * sy);
			targetImage.requestLayout();
			targetImage.setVisibility(View.VISIBLE);
		} else
			targetImage.setVisibility(View.INVISIBLE);
		// A fresh bitmap is made every frame, so it is freed at once rather than left for the
		// collector.
		bitmap.recycle();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		String text;
		if (language == 1)
			text = "방향 " + (int) direction + "°  피치 " + (int) pitch + "°  롤 " + (int) roll + "°";
		else
			text = "Direction " + (int) direction + "°  Pitch " + (int) pitch + "°  Roll " + (int) roll + "°";
		canvas.drawText(text, 10, 30, m_paint);
	}
}
