package com.obvetro.socialgram.widget.media;

import android.content.Context;
import android.util.AttributeSet;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Stand-in for the CGE engine's recording camera view (a camera device and encoder). There is no
 * camera, so a recording writes the file it is asked for: an MP4 header with no frames in it.
 */
public class CameraRecordGLSurfaceView extends CameraGLSurfaceView {
	public interface RecordStartListener {
		default void onRecordStart(boolean success) {
		}

		default void onStarted(boolean success) {
		}
	}

	public interface RecordEndListener {
		default void onRecordEnd() {
		}

		default void onEnded() {
		}
	}

	private boolean recording;

	public CameraRecordGLSurfaceView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** Creates the file at path; the listener hears whether that worked. */
	public void startRecording(String path, RecordStartListener listener) {
		boolean success;
		// The file holds an MP4 container's header (ftyp, an empty mdat) and no frames.
		try (FileOutputStream out = new FileOutputStream(path)) {
			out.write(new byte[] { 0, 0, 0, 24, 'f', 't', 'y', 'p', 'i', 's', 'o', 'm', 0, 0, 2, 0,
					'i', 's', 'o', 'm', 'm', 'p', '4', '1', 0, 0, 0, 8, 'm', 'd', 'a', 't' });
			success = true;
		} catch (IOException e) {
			success = false;
		}
		recording = success;
		listener.onRecordStart(success);
		listener.onStarted(success);
	}

	public void endRecording(RecordEndListener listener) {
		recording = false;
		listener.onRecordEnd();
		listener.onEnded();
	}
}
