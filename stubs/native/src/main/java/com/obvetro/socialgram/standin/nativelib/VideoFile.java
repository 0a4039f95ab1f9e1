package com.obvetro.socialgram.standin.nativelib;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

/**
 * Part of the stand-in for the app's native video libraries (see ShadowNativeUtil): what the
 * decoder would tell of a video file. Size, rotation, duration and frame count are read from the
 * video track of an MP4/3GP/MOV file's boxes; any other non-empty file gets a plain default of
 * 480x640, no rotation, 10 s at 25 frames a second. A missing or empty file can't be opened (null).
 */
final class VideoFile {
	static final int FRAME_RATE = 25;

	int width = 480;
	int height = 640;
	int rotate;
	long durationUs = 10_000_000L;
	int frames = 250;

	private String handler = "";
	private long timescale;
	private long duration;

	static VideoFile read(String path) {
		File file = path == null ? null : new File(path);
		if (file == null || !file.isFile() || file.length() <= 0) {
			return null;
		}
		VideoFile video = new VideoFile();
		try (RandomAccessFile in = new RandomAccessFile(file, "r")) {
			long pos = 0;
			while (pos + 8 <= in.length()) {
				in.seek(pos);
				long size = in.readInt() & 0xffffffffL;
				String type = type(in.readInt());
				int header = 8;
				if (size == 1) {
					size = in.readLong();
					header = 16;
				} else if (size == 0) {
					size = in.length() - pos;
				}
				if (size < header || pos + size > in.length()) {
					break;
				}
				if (type.equals("moov") && size < (64 << 20)) {
					byte[] moov = new byte[(int) size - header];
					in.readFully(moov);
					new VideoFile().walk(ByteBuffer.wrap(moov), video);
					break;
				}
				pos += size;
			}
		} catch (IOException | RuntimeException e) {
			// not an MP4 that can be read: the plain default stays
		}
		return video;
	}

	private static String type(int fourcc) {
		return new String(ByteBuffer.allocate(4).putInt(fourcc).array(), StandardCharsets.US_ASCII);
	}

	/** Reads the boxes in b into this track; a finished video track's values go to result. */
	private void walk(ByteBuffer b, VideoFile result) {
		while (b.remaining() >= 8) {
			int size = b.getInt();
			String type = type(b.getInt());
			if (size < 8 || size - 8 > b.remaining()) {
				return;
			}
			ByteBuffer box = b.slice();
			box.limit(size - 8);
			b.position(b.position() + size - 8);
			int version = box.remaining() > 0 ? box.get(0) : 0;
			switch (type) {
			case "trak":
				VideoFile track = new VideoFile();
				track.walk(box, result);
				if (track.handler.equals("vide") && track.timescale > 0) {
					result.width = track.width;
					result.height = track.height;
					result.rotate = track.rotate;
					result.durationUs = track.duration * 1_000_000L / track.timescale;
					result.frames = track.frames > 0 ? track.frames
							: (int) (result.durationUs * FRAME_RATE / 1_000_000L);
				}
				break;
			case "mdia":
			case "minf":
			case "stbl":
				walk(box, result);
				break;
			case "tkhd":
				int matrix = version == 1 ? 52 : 40;
				int a = box.getInt(matrix);
				int b1 = box.getInt(matrix + 4);
				rotate = ((int) Math.round(Math.toDegrees(Math.atan2(b1, a))) + 360) % 360;
				width = box.getInt(matrix + 36) >>> 16;
				height = box.getInt(matrix + 40) >>> 16;
				break;
			case "hdlr":
				handler = type(box.getInt(8));
				break;
			case "mdhd":
				timescale = box.getInt(version == 1 ? 20 : 12) & 0xffffffffL;
				duration = version == 1 ? box.getLong(24) : box.getInt(16) & 0xffffffffL;
				break;
			case "stsz":
				frames = box.getInt(8);
				break;
			default:
				break;
			}
		}
	}
}
