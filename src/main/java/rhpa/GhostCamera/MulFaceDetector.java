/*
 * Wraps android.media.FaceDetector to find faces in a bitmap and score the pixel contrast around
 * them. FindFace runs the detector, then builds a box for each face from its eye midpoint and eye
 * distance. If any box goes past the bitmap edges, it reports no faces and returns 0. Otherwise it
 * samples points on a circle around the midpoint and adds up the color differences between each
 * point and a pixel 3 px to its side. The helpers give a gray level, a color distance and a
 * dark-pixel test.
 */
package rhpa.GhostCamera;

import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.Rect;
import android.media.FaceDetector;

import java.text.Collator;
import java.util.Comparator;

public class MulFaceDetector {
	FaceDetector.Face[] faces;
	FaceDetector detector;
	/**
	 * Reused for every face, so after FindFace it holds the box of the last face processed.
	 */
	Rect OutFace = new Rect();
	public static class AEye
	{
		int x;
		int y;
		int count;
		int group;
		int top;
		static AEye Create(int px,int py)
		{
		AEye NewAEye = new AEye();
		NewAEye.x=px;
		NewAEye.y=py;
		NewAEye.count=0;
		NewAEye.group=0;
		return NewAEye;
		}
	};
	MulFaceDetector(int width,int height,int FaceNum)
	{
		faces = new FaceDetector.Face[FaceNum];
		detector = new FaceDetector(width, height,1 );
	}
	int numFaces;
	
	int FindFace(Bitmap FaceBitmap)
	{
		int ireturn=0;
		numFaces = detector.findFaces(FaceBitmap, faces);
		for (int i = 0; i< numFaces; i++) {
		      FaceDetector.Face face = faces[i];
		      PointF midPoint = new PointF();
		      face.getMidPoint(midPoint);
		      float eyesDis = face.eyesDistance()/2;
		      // With an eye distance of 40, eyesDis is 20, giving a box 104 px wide and 136 px
		      // tall centered on the midpoint.
		      OutFace.left=(int)(midPoint.x-eyesDis*2.6);
		      OutFace.right=(int)(midPoint.x+eyesDis*2.6);
		      OutFace.top=(int)(midPoint.y-eyesDis*3.4);
		      OutFace.bottom=(int)(midPoint.y+eyesDis*3.4);
              if(OutFace.left<0||OutFace.top<0||OutFace.right>FaceBitmap.getWidth()||OutFace.bottom>FaceBitmap.getHeight()) {
		    	  numFaces=0;
		    	  return 0;
		      }
		      // The step is 2/eyesDis radians, so eyesDis 20 gives about 32 angles over a half
		      // turn. Each angle also samples the opposite point (π+temp), which covers the full
		      // circle at radius csize (33 for eyesDis 20).
		      for(double temp=0; temp<Math.PI; temp+=2*Math.PI/(eyesDis*Math.PI)) {
		    	 int csize=(int)(eyesDis+eyesDis/1.5);
				 int bx,by,ax,ay;
				  bx=(int)(midPoint.x+Math.sin(temp)*csize);
			      by=(int)(midPoint.y+Math.cos(temp)*csize);
			      ax=(int)(midPoint.x+(Math.sin(Math.PI+temp)*csize));
			      ay=(int)(midPoint.y+(Math.cos(Math.PI+temp)*csize));
			      ireturn+=GetDisColor(FaceBitmap.getPixel(bx,by),FaceBitmap.getPixel(bx+3,by));
			      ireturn+=GetDisColor(FaceBitmap.getPixel(ax,ay),FaceBitmap.getPixel(ax-3,ay));
			     }
		}
		return ireturn;
	}
	

	/**
	 * Plain average of the red, green and blue channels, ignoring alpha, in the range 0 to 255.
	 */
	public int GetGrayPixColor(int p_color)
	{	              
		return (((p_color & 0x00ff0000) >> 16)
		+ ((p_color & 0x0000ff00) >> 8)
		+ (p_color & 0x000000ff)) / 3;

	}
	/**
	 * Sum of absolute per-channel differences, ranging from 0 for equal colors to 765 for black
	 * against white.
	 */
	public int GetDisColor(int p_color1,int p_color2)
	{	              
		int  p_color1_r=(p_color1 & 0x00ff0000) >> 16;
		int  p_color1_g=(p_color1 & 0x0000ff00) >> 8;
		int  p_color1_b=(p_color1 & 0x000000ff);
		int  p_color2_r=(p_color2 & 0x00ff0000) >> 16;
		int  p_color2_g=(p_color2 & 0x0000ff00) >> 8;
		int  p_color2_b=(p_color2 & 0x000000ff);

		return Math.abs(p_color1_r-p_color2_r)+Math.abs(p_color1_g-p_color2_g)+Math.abs(p_color1_b-p_color2_b);

	}
	/**
	 * Returns 1 when all three channels are below 20, otherwise 0.
	 */
	public int isEyeColor(int p_color)
	{		
		int i_return=0;
		int red = (p_color & 0x00ff0000) >> 16;
		int green = (p_color & 0x0000ff00) >> 8;
		int blue = (p_color & 0x000000ff);
		if(red<20&&green<20&&blue<20) i_return++;

		return i_return;
	}
	private final static Comparator<AEye> myComparator = new Comparator<AEye>()
	{
	private final Collator   collator = Collator.getInstance();

	@Override
	public int compare(AEye object1, AEye object2)
	{
	// Counts are compared as text through the collator, so the order follows their string form,
	// not their numeric value.
	return collator.compare(Integer.toString(object1.count), Integer.toString(object2.count));
	}
	};
}
