/*
 * Runs a camera barcode scanner screen that also accepts a typed id. onCreate wires the views and
 * CameraManager. onResume opens the camera right away if the preview surface already exists, or
 * registers for surface callbacks so surfaceCreated opens it later; onPause quits the
 * CaptureActivityHandler and closes the camera. Decoded text arrives in handleDecode, which beeps,
 * vibrates, returns the text as the "result" extra with RESULT_OK and finishes. Entering a
 * 16-character id with the button or Enter starts ChargeTypeActivity with it as "gid" instead.
 */
package com.fenletro.app.zxing;

import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.zalmetec.edsz.R;
import com.zalmetec.sunny.base.BaseActivity;
import com.zalmetec.sunny.common.global.PermissionHelper;
import com.zalmetec.sunny.module.charge.ui.ChargeTypeActivity;
import com.zalmetec.sunny.util.ToastDateUtils;
import com.fenletro.app.zxing.camera.CameraManager;
import com.fenletro.app.zxing.decoding.CaptureActivityHandler;
import com.fenletro.app.zxing.decoding.InactivityTimer;
import com.fenletro.app.zxing.view.ViewfinderView;

import java.io.IOException;
import java.util.Vector;

public class MipcaActivityCapture extends BaseActivity implements SurfaceHolder.Callback {
	// 扫描处理
	private CaptureActivityHandler captureHandler;
	private ViewfinderView viewfinderView;
	/**
	 * True between surfaceCreated and surfaceDestroyed; onResume uses it to decide whether the
	 * camera can be opened at once.
	 */
	private boolean hasSurface;
	private Vector<BarcodeFormat> decodeFormats;
	private String characterSet;
	private InactivityTimer inactivityTimer;
	private MediaPlayer beepPlayer;
	private boolean playBeep;
	private boolean vibrate;

	// gid录入
	private EditText gidInput;
	private Button gidButton;
	private int gidLength = 16;

	/**
	 * Counts flash taps, and the icon follows this count rather than the camera's state: the first
	 * tap sees 0 and sets the on icon, the second sees 1 and sets the off icon.
	 */
	int flashToggleCount = 0;

	@Override
	protected String getPageTitle() {
		return "二维码扫描";
	}

	@Override
	protected void initViews() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_capture);

		// 初始化 CameraManager
		CameraManager.init(this);

		viewfinderView = (ViewfinderView) findViewById(R.id.viewfinder_view);

		// 初始化GID录入
		gidInput = (EditText) findViewById(R.id.et_gid);
		gidButton = (Button) findViewById(R.id.btn_gid);
		gidButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				submitGid();
			}
		});

		hasSurface = false;

		inactivityTimer = new InactivityTimer(this);
	}

	protected void submitGid() {
		Intent intent = new Intent();
		intent.setClass(this, ChargeTypeActivity.class);

		// Only an input of exactly gidLength characters goes on; for example, 15 or 17 characters
		// shows the invalid-code toast and keeps this screen open.
		if (gidInput.length() == gidLength) {
			Bundle bundle = new Bundle();
			bundle.putString("gid", gidInput.getText() + "");
			intent.putExtras(bundle);
			PermissionHelper.getHelper().startActivity(this, intent);
			// Finishing after the launch removes the scanner from the back stack, so going back
			// does not return here.
			finish();
		} else {
			ToastDateUtils.showToast("无效的二维码");
		}
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Enter submits once, on its up action, and the event is still passed on.
		if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP) {
			submitGid();
		}

		return super.dispatchKeyEvent(event);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Item id 1 is the id onOptionsItemSelected checks to toggle the flash.
		menu.add(Menu.NONE, 1, Menu.NONE, "闪光灯").setIcon(R.drawable.flash_off).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == 1) {
			CameraManager.get().toggleFlash();
			if (flashToggleCount++ % 2 == 0) {
				item.setIcon(R.drawable.flash_on);
			} else {
				item.setIcon(R.drawable.flash_off);
			}
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onResume() {
		super.onResume();

		SurfaceView surfaceView = (SurfaceView) findViewById(R.id.preview_view);
		SurfaceHolder surfaceHolder = surfaceView.getHolder();
		// A surface that lived through the pause will not fire surfaceCreated again, so the camera
		// is opened here; otherwise opening waits for that callback.
		if (hasSurface) {
			initCamera(surfaceHolder);
		} else {
			surfaceHolder.addCallback(this);
			surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		}
		decodeFormats = null;
		characterSet = null;

		playBeep = true;
		AudioManager audioService = (AudioManager) getSystemService(AUDIO_SERVICE);
		// The beep plays only in normal ringer mode; silent or vibrate mode turns it off, while
		// vibration stays on.
		if (audioService.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
			playBeep = false;
		}
		initBeepSound();
		vibrate = true;
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Nulling the quit handler lets initCamera build a fresh one on the next resume.
		if (captureHandler != null) {
			captureHandler.quit();
			captureHandler = null;
		}
		CameraManager.get().closeCamera();
	}

	@Override
	protected void onDestroy() {
		inactivityTimer.shutdown();
		if (beepPlayer != null) {
			beepPlayer.release();
		}
		super.onDestroy();
	}

	/**
	 * 处理扫描结果
	 *
	 * @param result 扫描结果
	 */
	public void handleDecode(Result result) {
		inactivityTimer.onActivity();
		playBeepSoundAndVibrate();
		String resultString = result.getText();
		// An empty decode still finishes, but without setResult, so the caller gets
		// RESULT_CANCELED and no data.
		if (resultString.equals("")) {
			Toast.makeText(MipcaActivityCapture.this, "Scan failed!", Toast.LENGTH_SHORT).show();
		} else {
			Intent resultIntent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putString("result", resultString);
			resultIntent.putExtras(bundle);
			this.setResult(RESULT_OK, resultIntent);
		}
		MipcaActivityCapture.this.finish();
	}

	private void initCamera(SurfaceHolder surfaceHolder) {
		try {
			CameraManager.get().openCamera(surfaceHolder);
		} catch (IOException | RuntimeException ioe) {
			return;
		}
		if (captureHandler == null) {
			captureHandler = new CaptureActivityHandler(this, decodeFormats, characterSet);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// Guards against opening the camera twice for the same surface.
		if (!hasSurface) {
			hasSurface = true;
			initCamera(holder);
		}

	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		hasSurface = false;

	}

	public ViewfinderView getViewfinderView() {
		return viewfinderView;
	}

	public Handler getHandler() {
		return captureHandler;
	}

	public void drawViewfinder() {
		viewfinderView.drawViewfinder();

	}

	private void initBeepSound() {
		// The player is built once, and only while beeping is on; an IOException drops it, so
		// later scans play no beep.
		if (playBeep && beepPlayer == null) {
			// 音效设置为媒体音效以及音量控制
			setVolumeControlStream(AudioManager.STREAM_MUSIC);
			beepPlayer = new MediaPlayer();
			beepPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			beepPlayer.setOnCompletionListener(beepListener);

			AssetFileDescriptor file = getResources().openRawResourceFd(R.raw.beep);
			try {
				beepPlayer.setDataSource(file.getFileDescriptor(), file.getStartOffset(), file.getLength());
				file.close();
				// Plays at a tenth of full volume on the music stream that the volume keys were
				// bound to above.
				beepPlayer.setVolume(0.1f, 0.1f);
				beepPlayer.prepare();
			} catch (IOException e) {
				beepPlayer = null;
			}
		}
	}

	private void playBeepSoundAndVibrate() {
		if (playBeep && beepPlayer != null) {
			beepPlayer.start();
		}
		if (vibrate) {
			Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
			vibrator.vibrate(200);
		}
	}

	/**
	 * 提示音播放完毕后回到开头
	 */
	private final MediaPlayer.OnCompletionListener beepListener = new MediaPlayer.OnCompletionListener() {
		public void onCompletion(MediaPlayer mediaPlayer) {
			mediaPlayer.seekTo(0);
		}
	};
}
