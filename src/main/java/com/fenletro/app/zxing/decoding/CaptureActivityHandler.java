package com.fenletro.app.zxing.decoding;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.fenletro.app.zxing.MipcaActivityCapture;
import com.fenletro.app.zxing.camera.CameraManager;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * 扫描处理: starts the preview, hands preview frames to a decode thread one at a time and gives
 * the first decoded code to the activity. A frame without a code asks for the next frame.
 */
public final class CaptureActivityHandler extends Handler {
	private static final int AUTO_FOCUS = 1;
	private static final int DECODE = 2;
	private static final int DECODE_SUCCEEDED = 3;
	private static final int DECODE_FAILED = 4;

	private enum State {
		PREVIEW, SUCCESS, DONE
	}

	private final MipcaActivityCapture activity;
	private final MultiFormatReader multiFormatReader = new MultiFormatReader();
	private final HandlerThread decodeThread;
	private final Handler decodeHandler;
	private State state;

	/**
	 * @param decodeFormats the formats to look for; null looks for all
	 * @param characterSet the text encoding of the codes; null guesses it
	 */
	public CaptureActivityHandler(MipcaActivityCapture activity, Vector<BarcodeFormat> decodeFormats,
								  String characterSet) {
		this.activity = activity;
		Map<DecodeHintType, Object> hints = new HashMap<DecodeHintType, Object>();
		if (decodeFormats != null) {
			List<BarcodeFormat> formats = new ArrayList<BarcodeFormat>();
			for (BarcodeFormat format : decodeFormats) {
				formats.add(format);
			}
			hints.put(DecodeHintType.POSSIBLE_FORMATS, formats);
		}
		if (characterSet != null) {
			hints.put(DecodeHintType.CHARACTER_SET, characterSet);
		}
		multiFormatReader.setHints(hints);

		decodeThread = new HandlerThread("decode");
		decodeThread.start();
		decodeHandler = new Handler(decodeThread.getLooper()) {
			@Override
			public void handleMessage(Message message) {
				if (message.what == DECODE) {
					decode((byte[]) message.obj, message.arg1, message.arg2);
				}
			}
		};

		state = State.SUCCESS;
		CameraManager.get().startPreview();
		restartPreviewAndDecode();
	}

	@Override
	public void handleMessage(Message message) {
		switch (message.what) {
			case AUTO_FOCUS:
				// Keeps focusing while scanning.
				if (state == State.PREVIEW) {
					CameraManager.get().requestAutoFocus(this, AUTO_FOCUS);
				}
				break;
			case DECODE_SUCCEEDED:
				state = State.SUCCESS;
				activity.handleDecode((Result) message.obj);
				break;
			case DECODE_FAILED:
				state = State.PREVIEW;
				CameraManager.get().requestPreviewFrame(decodeHandler, DECODE);
				break;
		}
	}

	/**
	 * Stops the preview and the decode thread; results still on their way are dropped.
	 */
	public void quit() {
		state = State.DONE;
		CameraManager.get().stopPreview();
		decodeThread.quit();
		try {
			decodeThread.join();
		} catch (InterruptedException e) {
			// continue
		}
		removeMessages(DECODE_SUCCEEDED);
		removeMessages(DECODE_FAILED);
	}

	private void restartPreviewAndDecode() {
		if (state == State.SUCCESS) {
			state = State.PREVIEW;
			CameraManager.get().requestPreviewFrame(decodeHandler, DECODE);
			CameraManager.get().requestAutoFocus(this, AUTO_FOCUS);
			activity.drawViewfinder();
		}
	}

	/**
	 * Runs on the decode thread: looks for a code in the luminance (Y) plane of the whole frame.
	 */
	private void decode(byte[] data, int width, int height) {
		Result rawResult = null;
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0,
				width, height, false);
		BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(source));
		try {
			rawResult = multiFormatReader.decodeWithState(bitmap);
		} catch (NotFoundException e) {
			// no code in this frame
		} finally {
			multiFormatReader.reset();
		}
		if (rawResult != null) {
			obtainMessage(DECODE_SUCCEEDED, rawResult).sendToTarget();
		} else {
			obtainMessage(DECODE_FAILED).sendToTarget();
		}
	}
}
