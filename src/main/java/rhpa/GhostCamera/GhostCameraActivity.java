/*
 * Runs a full-screen landscape screen that passes device orientation to a SurfView and shows a
 * banner ad and an info menu. onCreate sets up the view, the ad and the listener. onResume
 * registers the listener and onPause unregisters it, so sensor readings arrive only while the
 * activity is in the foreground. The listener keeps the latest accelerometer and magnetic vectors
 * and turns them into azimuth, pitch and roll in degrees. It eases azimuth toward the new reading
 * with filterChange, then pushes the angles to the view at most once per 100 ms. The language
 * value picks the menu and dialog text and is copied into the view.
 */
package rhpa.GhostCamera;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.util.Locale;

public class GhostCameraActivity extends Activity {

	public RelativeLayout layout;
	private static final String MY_AD_UNIT_ID = "ca-app-pub-0000000000000000/0000000000";
	private AdView adView;

	SurfView m_myview;
	/**
	 * Set to 1 when the locale language is Korean and 2 for any other language.
	 */
	int language = 1;
	private SensorManager mSensorManager = null;
	private Sensor magneticField, accelerometer, oriSensor;

	ImageView targetImage;

	/**
	 * Time in ms of the last push to the view; starting at 0 lets the first computed reading
	 * through.
	 */
	long save_time = 0;

	/**
	 * Both stay null until their sensor first reports, and no orientation is computed before both
	 * are set.
	 */
	float[] accelerometerValues = null;
	float[] geomagneticValues = null;
	/**
	 * lastDirection is the baseline that filterChange eases from, and it changes only when the
	 * whole-degree azimuth changes.
	 */
	float direction,pitch,roll,lastDirection,lastPitch,lastRoll;
	SensorEventListener oriL;
	    long lastTime;
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		// Android requires window features to be requested before setContentView adds content.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		Locale locale = getResources().getConfiguration().locale;
		String lancode = locale.getLanguage();

		setContentView(R.layout.main);

		if (lancode.equals("ko")) // korean
			language = 1;
		else
			language = 2;

		// -------- 센서
		mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
		accelerometer = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		magneticField = mSensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
		oriSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE);
		// --------
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		m_myview = findViewById(R.id.cameraView);
		// The view gets a back-reference to this activity and the language chosen above, so the
		// language test must come first.
		m_myview.mGhostCameraActivity = this;
		m_myview.language = language;

		targetImage = findViewById(R.id.targetImage);
		m_myview.setTargetImageView(targetImage);
		adView = new AdView(this);
		adView.setAdSize(AdSize.BANNER);
		adView.setAdUnitId(MY_AD_UNIT_ID);

		layout = findViewById(R.id.benner);
		layout.addView(adView);
		// 일반적인 AdRequest.Builder를 만들고 광고를 로드하세요.
		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);
	      // Only created here; it is attached to the sensors in onResume.
	      oriL = new oriListener();	

	}
	private class oriListener implements SensorEventListener {
	
		@Override
		public void onSensorChanged(SensorEvent event) {
			// Unreliable readings are dropped entirely, so they neither update the cached vectors
			// nor trigger a new computation.
			if(event.accuracy!=SensorManager.SENSOR_STATUS_UNRELIABLE ){
	        // 변화된 값을 적용한다.
	        switch ( event.sensor.getType() ) {
		        case Sensor.TYPE_ACCELEROMETER:
		        	// The vector is copied, so the cached value stays fixed after the event has
		        	// been handled.
		        	accelerometerValues = event.values.clone();
		            break;
		        case Sensor.TYPE_MAGNETIC_FIELD:
		        	geomagneticValues = event.values.clone();
		            break;
		        case Sensor.TYPE_ORIENTATION:
		        	// Orientation-type events skip the matrix path and pass their three raw values
		        	// straight to the view.
		        	m_myview.setrotate2(event.values[0], event.values[1], event.values[2]);
		        	
		            break;
			 }
	        if(geomagneticValues != null && accelerometerValues != null){
			    float[] R = new float[16];
			    float[] I = new float[16];
			    // getRotationMatrix and getOrientation both accept 4x4 matrices, which is why the
			    // arrays have 16 elements.
			    float[] outR = new float[16];
			    // calculate rotation matrix
			    SensorManager.getRotationMatrix(R, I, accelerometerValues,
			        geomagneticValues);
	
			    // remap to camera's point-of-view
			    SensorManager.remapCoordinateSystem(R, SensorManager.AXIS_X,
			        SensorManager.AXIS_Z, outR);
	
			    // getOrientation writes azimuth, pitch and roll, in radians, into the first three
			    // slots.
			    float[] values = new float[4];
			    // calculate orientation
			    SensorManager.getOrientation(outR, values);
			    // Example: -0.5 rad is about -28.6°, which normalizes to 331.4°, and filterChange
			    // then moves it at most 5° from lastDirection.
			    float direction = filterChange(normalizeDegrees(Math.toDegrees(values[0])));
			    float pitch = normalizeDegrees(Math.toDegrees(values[1]));
			    float roll = normalizeDegrees(Math.toDegrees(values[2]));
			    //변화값을 각각 Pitch/Roll/Azimuth로 환산한 값이다.
			    
			    //lastDirection은 Azimuth값이다.
			    if(((int)direction)!=(int)lastDirection) {
			    	lastDirection = direction;
			        lastPitch = pitch;
			        lastRoll = roll;
			    }  	 
				// Throttles view updates to one per 100 ms, since the sensors run at the fastest
				// rate.
				if(save_time + 100 < System.currentTimeMillis()) {
					save_time = System.currentTimeMillis();
					// The view receives the angles in the order roll, azimuth, pitch.
					m_myview.setrotate(roll, direction, pitch);
				}   	 
			}
	        
		}}
	
	        @Override
		   public void onAccuracyChanged(Sensor sensor, int accuracy) {}
		}
	

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Item id 1 is the id that onOptionsItemSelected matches.
		if (language == 1)
			menu.add(Menu.NONE, 1, Menu.NONE, "정보").setIcon(
					android.R.drawable.ic_menu_help);
		else
			menu.add(Menu.NONE, 1, Menu.NONE, "Infomation").setIcon(
					android.R.drawable.ic_menu_help);

		super.onCreateOptionsMenu(menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Only item 1 is handled here, so any other item returns false.
		boolean bReturn = false;
		switch (item.getItemId()) {
		case 1:
			bReturn = true;
			AlertDialog.Builder dialog = new AlertDialog.Builder(this);

			if (language == 1) {
				dialog.setTitle("사용정보");
				dialog.setMessage("유령 카메라는 유령(귀신)을 각종센서로 탐지합니다.\n"
						+ "천천히 주위를 스캔 합니다.\n"
						+ "유령이 붉은 박스로 표시됩니다.\n"
						+ "* 이 도구는 정확도가 약간 떨어집니다. 전문적인 유령 사냥꾼은 \'유령탐색기 3D 버젼\'을 이용해주세요.");
			} else {
				dialog.setTitle("Use Infomation");
				dialog.setMessage("Ghost Camera detects a ghost (phantom) as a form of multiple sensor.\n"
						+ "Slowly around the scan.\n"
						+ "Discovered ghost are marked by red box.\n"
						+ "* This tool is slightly less accuracy. If professional ghost hunter, please use \'Ghost Detector 3D\'");
			}

			dialog.setNeutralButton("OK",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
			dialog.show();
			break;
		}
		return bReturn;
	}

	@Override
	public void onDestroy() {
		// Setting adView to null makes a later call skip the destroy.
		if (adView != null) {
			adView.destroy();
			adView = null;
		}

		super.onDestroy();
	}

	@Override
	public void onStart() {
		super.onStart();
	}
	/**
	 * Adding 360 before the modulo maps inputs from -360° upward into [0,360): -30 becomes 330 and
	 * 370 becomes 10.
	 */
	private float normalizeDegrees(double degrees){
		 return (float)((degrees+360)%360);
		}
	/**
	 * The result stays within 5 degrees of lastDirection. With lastDirection 10, input 30 gives 15
	 * and input 8 gives 8. The change goes the short way round north: with lastDirection 2, input
	 * 358 gives 358. The result is in [0,360).
	 */
	private float filterChange(float newDir){
	    float change = newDir - lastDirection;
	    // The same turn measured the other way round the circle. Example: lastDirection 350 and
	    // input 10 give change -340 and circularChange 20, so 20 is used, clamped to 5, giving
	    // 355.
	    float circularChange = change > 0 ? change - 360 : change + 360;
	     
	    if ( Math.abs(circularChange) < Math.abs(change) ) {
	    	change = circularChange; // 북쪽을 넘는 짧은 쪽
	    }
	 
	    // Don't allow more than 5 degrees of change
	    float largestChange   = 5;              
	    float smoothChange    = lastDirection + Math.max(Math.min(change, largestChange ), -largestChange);  
	    return normalizeDegrees(smoothChange);

	    }
	@Override
	protected void onResume() {
		super.onResume();
		// --------
		mSensorManager.registerListener(oriL, accelerometer, SensorManager.SENSOR_DELAY_FASTEST);// 가속도 센서 등록
		mSensorManager.registerListener(oriL, magneticField, SensorManager.SENSOR_DELAY_FASTEST);// 마그네틱 센서 등록
		// One listener serves all three sensors; onSensorChanged tells them apart by sensor type.
		mSensorManager.registerListener(oriL, oriSensor, SensorManager.SENSOR_DELAY_FASTEST);// 자이로 센서 등록
		
		if (adView != null) {
            adView.resume();
        }
	}

	/**
	 * Takes a View so it can be bound as a click handler; it ends the activity.
	 */
	public void doStop(View v) {
		finish();
		System.gc();
		super.onStop();
	}

	@Override
	protected void onStop() {
		// Leaving the screen finishes the activity instead of keeping it for a later return.
		finish();
		System.gc();
		super.onStop();
		this.onDestroy();
	}

	@Override
	public void onPause() {
		  if (adView != null) {
		    	adView.pause();
		    }
		// A single call detaches the listener from every sensor that onResume registered.
		mSensorManager.unregisterListener(oriL);
		   super.onPause();
	}

}
