package com.obvetro.socialgram.standin.nativelib;

import android.graphics.Bitmap;

import com.obvetro.socialgram.utils.NativeUtil;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import javax.imageio.ImageIO;

/**
 * Stand-in for the app's native video libraries (ffmpeg, lvjo, lvjt) behind utils/NativeUtil, as a
 * Robolectric shadow (registered in src/test/resources/robolectric.properties): no library is
 * loaded. A handle opens a video for its size, rotation, duration (microseconds) and frame count
 * (VideoFile); a frame is a plain grey fill, a picture a plain grey JPEG of the video's size. An
 * ffmpeg command writes its output by joining its inputs (a concat list's files in order), and a
 * filtered video is a copy of its input, without filter, trim or scale, that setForceStop can stop.
 * The GL, filter and recorder methods stay Robolectric's no-ops.
 */
@Implements(NativeUtil.class)
public class ShadowNativeUtil {
	private static final int FRAME_COLOR = 0xff5a5a5a;
	private static final AtomicLong lastHandle = new AtomicLong();
	private static final Map<Long, VideoFile> opened = new ConcurrentHashMap<>();
	private static volatile double progress;
	private static volatile boolean forceStop;

	@Implementation
	protected static void __staticInitializer__() {
	}

	@Implementation
	protected static void loadLibraries() {
	}

	@Implementation
	protected long createCover() {
		return lastHandle.incrementAndGet();
	}

	@Implementation
	protected void init(long handle, String path) {
		VideoFile video = VideoFile.read(path);
		if (video != null) {
			opened.put(handle, video);
		}
	}

	@Implementation
	protected void cleanup(long handle) {
		opened.remove(handle);
	}

	/** -1 when the handle holds no video, as for a file that can't be opened. */
	@Implementation
	protected int getWidth(long handle) {
		VideoFile video = opened.get(handle);
		return video == null ? -1 : video.width;
	}

	@Implementation
	protected int getHeight(long handle) {
		VideoFile video = opened.get(handle);
		return video == null ? -1 : video.height;
	}

	@Implementation
	protected int getRotate(long handle) {
		VideoFile video = opened.get(handle);
		return video == null ? 0 : video.rotate;
	}

	@Implementation
	protected int getDuration(long handle) {
		VideoFile video = opened.get(handle);
		return video == null ? 0 : (int) video.durationUs;
	}

	@Implementation
	protected int getTotalFrames(long handle) {
		VideoFile video = opened.get(handle);
		return video == null ? 0 : video.frames;
	}

	/** 1 when the frame exists and was drawn into the bitmap, -1 otherwise. */
	@Implementation
	protected int drawFrameAt(long handle, Bitmap bitmap, int frame, int scale) {
		VideoFile video = opened.get(handle);
		return video != null && frame >= 0 && frame < video.frames ? fill(bitmap) : -1;
	}

	@Implementation
	protected int drawFrameAtSeconds(long handle, Bitmap bitmap, float second, int scale) {
		VideoFile video = opened.get(handle);
		return video != null && second >= 0 && second * 1e6 <= video.durationUs ? fill(bitmap) : -1;
	}

	private static int fill(Bitmap bitmap) {
		if (bitmap == null) {
			return -1;
		}
		bitmap.eraseColor(FRAME_COLOR);
		return 1;
	}

	/** Writes the frame at second of the video as a JPEG; 1 when written, -1 otherwise. */
	@Implementation
	protected static int getPicture(float second, String input, String output) {
		VideoFile video = VideoFile.read(input);
		if (video == null || second < 0 || second * 1e6 > video.durationUs) {
			return -1;
		}
		BufferedImage image = new BufferedImage(video.width, video.height, BufferedImage.TYPE_INT_RGB);
		java.awt.Graphics2D g = image.createGraphics();
		g.setColor(new Color(FRAME_COLOR));
		g.fillRect(0, 0, video.width, video.height);
		g.dispose();
		try {
			return ImageIO.write(image, "jpg", new File(output)) ? 1 : -1;
		} catch (IOException e) {
			return -1;
		}
	}

	/** duration|width|height|rotate|num|den|nb_frames, as StringUtil.getVideoMeta reads it; "" if unreadable. */
	@Implementation
	protected static String getVideoInfo(String input) {
		VideoFile video = VideoFile.read(input);
		return video == null ? "" : video.durationUs + "|" + video.width + "|" + video.height + "|"
				+ video.rotate + "|" + VideoFile.FRAME_RATE + "|1|" + video.frames;
	}

	/** Runs "ffmpeg [-f concat] -i input ... output": the output is its inputs joined. */
	@Implementation
	protected static void ffmpegcmd(int argc, String[] argv) {
		List<File> inputs = new ArrayList<>();
		boolean concat = false;
		try {
			for (int i = 1; i < argc - 1; i++) {
				if (argv[i].equals("-f")) {
					concat = argv[++i].equals("concat");
				} else if (argv[i].equals("-i")) {
					File input = new File(argv[++i]);
					if (!concat) {
						inputs.add(input);
						continue;
					}
					for (String line : Files.readAllLines(input.toPath(), StandardCharsets.UTF_8)) {
						line = line.trim();
						if (line.startsWith("file ")) {
							File listed = new File(line.substring(5).trim().replace("'", ""));
							inputs.add(listed.isAbsolute() ? listed : new File(input.getParentFile(), listed.getPath()));
						}
					}
					concat = false;
				}
			}
		} catch (IOException e) {
			return;
		}
		join(inputs, new File(argv[argc - 1]), false);
	}

	/**
	 * Writes output (the first argument, as the one caller passes it) from input: a copy, true
	 * when it is complete.
	 */
	@Implementation
	protected static boolean getFilterVideo(String output, String input, String filterConfig,
			float intensity, Bitmap blendImage, int blendMode, float blendIntensity, boolean mute,
			double startRatio, double endRatio, float scale) {
		List<File> inputs = new ArrayList<>();
		inputs.add(new File(input));
		return join(inputs, new File(output), true);
	}

	@Implementation
	protected static double getProcessProgress() {
		return progress;
	}

	@Implementation
	protected static boolean setForceStop(boolean stop) {
		forceStop = stop;
		return true;
	}

	/** Writes the inputs one after another to output; with stoppable, progress and forceStop apply. */
	private static boolean join(List<File> inputs, File output, boolean stoppable) {
		long total = 0;
		for (File input : inputs) {
			if (!input.isFile()) {
				return false;
			}
			total += input.length();
		}
		if (stoppable) {
			progress = 0;
		}
		long done = 0;
		boolean complete = true;
		byte[] buffer = new byte[64 * 1024];
		try (OutputStream out = new FileOutputStream(output)) {
			for (int i = 0; complete && i < inputs.size(); i++) {
				try (InputStream in = new FileInputStream(inputs.get(i))) {
					for (int n; complete && (n = in.read(buffer)) > 0;) {
						complete = !(stoppable && forceStop);
						if (!complete) {
							break;
						}
						out.write(buffer, 0, n);
						done += n;
						if (stoppable) {
							progress = done / (double) total;
						}
					}
				}
			}
		} catch (IOException e) {
			complete = false;
		}
		if (!complete) {
			output.delete();
		}
		return complete;
	}
}
