// Stand-in for the device's face detector: a Robolectric shadow of android.media.FaceDetector,
// whose native detection finds no face under Robolectric. It replaces only the native part and
// finds at most one face: the dark pixels (every channel below 20) split into a left and a right
// group, the eyes; the face's midpoint lies midway between their centres.
package rhpa.GhostCamera.stubs;

import android.graphics.Bitmap;
import android.media.FaceDetector;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;

@Implements(FaceDetector.class)
public class ShadowFaceDetector {

	float midX, midY, eyesDist, confidence;

	@Implementation
	protected int fft_detect(Bitmap bitmap) {
		int w = bitmap.getWidth(), h = bitmap.getHeight();
		int[] pixels = new int[w * h];
		bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
		int minX = w, maxX = -1;
		for (int i = 0; i < pixels.length; i++)
			if (isDark(pixels[i])) {
				minX = Math.min(minX, i % w);
				maxX = Math.max(maxX, i % w);
			}
		if (minX >= maxX) return 0; // no dark pixels, or no two eyes side by side
		// centre of each eye: [0] left of the split, [1] right of it
		float[] sumX = new float[2], sumY = new float[2], count = new float[2];
		float split = (minX + maxX) / 2f;
		for (int i = 0; i < pixels.length; i++)
			if (isDark(pixels[i])) {
				int g = i % w > split ? 1 : 0;
				sumX[g] += i % w;
				sumY[g] += i / w;
				count[g]++;
			}
		float lx = sumX[0] / count[0], ly = sumY[0] / count[0];
		float rx = sumX[1] / count[1], ry = sumY[1] / count[1];
		midX = (lx + rx) / 2;
		midY = (ly + ry) / 2;
		eyesDist = (float) Math.hypot(rx - lx, ry - ly);
		// two eyes of the same size give full confidence
		confidence = Math.min(count[0], count[1]) / Math.max(count[0], count[1]);
		return 1;
	}

	@Implementation
	protected void fft_get_face(FaceDetector.Face face, int i) {
		ReflectionHelpers.setField(face, "mMidPointX", midX);
		ReflectionHelpers.setField(face, "mMidPointY", midY);
		ReflectionHelpers.setField(face, "mEyesDist", eyesDist);
		ReflectionHelpers.setField(face, "mConfidence", confidence);
	}

	static boolean isDark(int color) {
		return (color >> 16 & 0xff) < 20 && (color >> 8 & 0xff) < 20 && (color & 0xff) < 20;
	}
}
