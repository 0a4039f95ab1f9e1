/*
 * The constructor reads the whole stream into data, and decode walks the GIF blocks, compositing
 * each image onto the shared canvas under the previous frame's disposal rule. It then snapshots
 * the canvas as a bitmap frame. Once decoding ends, the decoder buffers are dropped, and the
 * Advance runnable drives the loop on the main Handler. setVisible cancels and restarts that chain
 * of posts.
 */
package com.obvetro.socialgram.utils.gif;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;

/**
 * An animated GIF, decoded in full from a stream when it is made: each frame becomes one frame of
 * this AnimationDrawable. It advances by itself on the main thread, frame by frame at the GIF's
 * delays, looping, and tells its FrameListener after each step so the view showing it redraws.
 */
public class GifAnimationDrawable extends AnimationDrawable {

	/**
	 * Called on the main thread after each frame change, so the host can invalidate its view or
	 * text.
	 */
	public interface FrameListener {
		void onFrameAdvanced();
	}

	/**
	 * Milliseconds used when a frame has no graphic control block or its delay is zero.
	 */
	private static final int DEFAULT_DELAY = 100;

	private final FrameListener listener;
	private final Handler handler = new Handler(Looper.getMainLooper());
	/**
	 * Index of the frame now shown; setVisible resumes from it rather than from frame 0.
	 */
	private int frameIndex;

	/**
	 * A single instance, so removeCallbacks(advance) can cancel the pending post.
	 */
	private final Runnable advance = new Advance(this);

	/**
	 * Holds the drawable weakly: a span's drawable is never hidden, so the posts stop once no text
	 * shows the drawable any more and it is collected.
	 */
	private static class Advance implements Runnable {
		private final WeakReference<GifAnimationDrawable> ref;

		Advance(GifAnimationDrawable drawable) {
			ref = new WeakReference<GifAnimationDrawable>(drawable);
		}

		@Override
		public void run() {
			GifAnimationDrawable d = ref.get();
			// Once the drawable is collected, the chain ends because nothing reposts.
			if (d == null) {
				return;
			}
			// Wraps around, so with 3 frames, index 2 goes back to 0.
			d.frameIndex = (d.frameIndex + 1) % d.getNumberOfFrames();
			d.selectDrawable(d.frameIndex);
			if (d.listener != null) {
				d.listener.onFrameAdvanced();
			}
			// Each frame stays up for its own delay before the next step.
			d.handler.postDelayed(this, d.getDuration(d.frameIndex));
		}
	}

	// decoder state
	private byte[] data;
	/**
	 * Read cursor into data, advanced by read and readBlocks.
	 */
	private int pos;
	private int width, height;
	private int[] canvas;

	public GifAnimationDrawable(InputStream in, FrameListener listener) throws IOException {
		this.listener = listener;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		// Stops when read returns 0 or -1.
		for (int n; (n = in.read(buffer)) > 0;) {
			out.write(buffer, 0, n);
		}
		data = out.toByteArray();
		decode();
		// The frames already hold their bitmaps, so the raw bytes and canvas are not kept alive.
		data = null;
		canvas = null;
		// A GIF holding only extensions and a trailer yields no frames and is rejected here.
		if (getNumberOfFrames() == 0) {
			throw new IOException("no GIF frames");
		}
		setOneShot(false);
		selectDrawable(0);
		// ImageSpan sizes itself from these bounds, so they use the GIF's logical screen size.
		setBounds(0, 0, width, height);
		if (getNumberOfFrames() > 1) {
			handler.postDelayed(advance, getDuration(0));
		}
	}

	@Override
	public boolean setVisible(boolean visible, boolean restart) {
		boolean changed = super.setVisible(visible, restart);
		// Removing before reposting keeps a single chain of posts, so repeated visible calls
		// cannot double the speed.
		if (changed) {
			handler.removeCallbacks(advance);
			if (visible && getNumberOfFrames() > 1) {
				selectDrawable(frameIndex);
				handler.postDelayed(advance, getDuration(frameIndex));
			}
		}
		return changed;
	}

	private int read() throws IOException {
		// Running past the data throws IOException instead of ArrayIndexOutOfBoundsException.
		if (pos >= data.length) {
			throw new IOException("truncated GIF");
		}
		return data[pos++] & 0xff;
	}

	private int readShort() throws IOException {
		// Little-endian, so bytes 0x40 and 0x01 read as 320.
		return read() | (read() << 8);
	}

	private int[] readColorTable(int size) throws IOException {
		// Always 256 entries, since indexes are masked to 0..255; an index past the table size
		// reads 0, which is transparent black.
		int[] table = new int[256];
		for (int i = 0; i < size; i++) {
			table[i] = 0xff000000 | (read() << 16) | (read() << 8) | read();
		}
		return table;
	}

	/** Reads data sub-blocks up to the terminator into one array. */
	private byte[] readBlocks() throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// A zero size byte ends the chain; the size byte itself has already been consumed.
		for (int size; (size = read()) > 0;) {
			if (pos + size > data.length) {
				throw new IOException("truncated GIF");
			}
			out.write(data, pos, size);
			pos += size;
		}
		return out.toByteArray();
	}

	private void decode() throws IOException {
		// 13 bytes covers the 6-byte signature and the 7-byte logical screen descriptor.
		if (data.length < 13 || data[0] != 'G' || data[1] != 'I' || data[2] != 'F') {
			throw new IOException("not a GIF");
		}
		// Skips the signature and version.
		pos = 6;
		width = readShort();
		height = readShort();
		int flags = read();
		read(); // background colour index
		read(); // aspect ratio
		// The size is 2 << low bits: 7 gives 256 entries and 0 gives 2.
		int[] globalTable = (flags & 0x80) != 0 ? readColorTable(2 << (flags & 7)) : null;
		canvas = new int[width * height];
		int[] saved = null;
		// Graphic control values apply to the next image only and are reset after it.
		int delay = DEFAULT_DELAY, disposal = 0, transparent = -1;
		int lastDisposal = 0, lx = 0, ly = 0, lw = 0, lh = 0;
		while (pos < data.length) {
			int block = read();
			if (block == 0x21) { // extension
				int label = read();
				byte[] ext = readBlocks();
				if (label == 0xf9 && ext.length >= 4) { // graphic control
					disposal = (ext[0] >> 2) & 7;
					transparent = (ext[0] & 1) != 0 ? ext[3] & 0xff : -1;
					// GIF delays are in hundredths of a second, so 5 becomes 50 ms and 0 falls
					// back to DEFAULT_DELAY.
					int d = ((ext[1] & 0xff) | ((ext[2] & 0xff) << 8)) * 10;
					delay = d > 0 ? d : DEFAULT_DELAY;
				}
			} else if (block == 0x2c) { // image
				int ix = readShort(), iy = readShort(), iw = readShort(), ih = readShort();
				int imageFlags = read();
				// A local table overrides the global one for this image only.
				int[] table = (imageFlags & 0x80) != 0 ? readColorTable(2 << (imageFlags & 7)) : globalTable;
				boolean interlaced = (imageFlags & 0x40) != 0;
				int minCodeSize = read();
				byte[] indexes = decodeLzw(minCodeSize, readBlocks(), iw * ih);
				// what the previous frame asked to leave behind
				if (lastDisposal == 2) {
					// Disposal 2 clears the previous image's rectangle to 0, which is fully
					// transparent.
					fillRect(lx, ly, lw, lh);
				} else if (lastDisposal == 3 && saved != null) {
					// Disposal 3 restores the canvas as it was before the previous image drew.
					System.arraycopy(saved, 0, canvas, 0, canvas.length);
				}
				if (disposal == 3) {
					// Saved before drawing, so a later restore drops this image.
					saved = canvas.clone();
				}
				drawImage(indexes, table, transparent, ix, iy, iw, ih, interlaced);
				// The bitmap copies the pixels, so later drawing on the canvas leaves this frame
				// unchanged.
				Bitmap frame = Bitmap.createBitmap(canvas, width, height, Bitmap.Config.ARGB_8888);
				addFrame(new BitmapDrawable(Resources.getSystem(), frame), delay);
				lastDisposal = disposal;
				lx = ix;
				ly = iy;
				lw = iw;
				lh = ih;
				delay = DEFAULT_DELAY;
				disposal = 0;
				transparent = -1;
			} else if (block == 0x3b) { // trailer
				break;
			} else {
				// Any unknown block aborts the whole decode.
				throw new IOException("bad GIF block " + block);
			}
		}
	}

	private void fillRect(int x, int y, int w, int h) {
		// Clamped to the canvas, so an oversized rectangle cannot overflow it.
		for (int row = y; row < Math.min(y + h, height); row++) {
			for (int col = x; col < Math.min(x + w, width); col++) {
				canvas[row * width + col] = 0;
			}
		}
	}

	private void drawImage(byte[] indexes, int[] table, int transparent, int ix, int iy, int iw, int ih,
			boolean interlaced) throws IOException {
		// The image had neither a local nor a global table.
		if (table == null) {
			throw new IOException("GIF without colour table");
		}
		int pass = 0, step = interlaced ? 8 : 1, row = 0;
		for (int i = 0; i < ih; i++) {
			// Interlaced rows come in 4 passes. For ih 10 the order is 0,8, then 4, then 2,6, then
			// 1,3,5,7,9.
			while (interlaced && row >= ih && pass < 3) {
				pass++;
				row = pass == 1 ? 4 : pass == 2 ? 2 : 1;
				step = pass == 1 ? 8 : pass == 2 ? 4 : 2;
			}
			int y = iy + row;
			row += step;
			// Rows below the canvas are skipped, but row has already advanced.
			if (y >= height) {
				continue;
			}
			for (int j = 0; j < iw; j++) {
				int x = ix + j;
				int index = indexes[i * iw + j] & 0xff;
				// A transparent index keeps whatever the canvas already holds at that pixel.
				if (x < width && index != transparent) {
					canvas[y * width + x] = table[index];
				}
			}
		}
	}

	/** Decodes the LZW-coded colour indexes of one image; missing pixels stay 0. */
	private static byte[] decodeLzw(int minCodeSize, byte[] codes, int pixelCount) {
		byte[] pixels = new byte[pixelCount];
		// An out-of-range code size gives an all-index-0 image.
		if (minCodeSize < 1 || minCodeSize > 11) {
			return pixels;
		}
		short[] prefix = new short[4096];
		byte[] suffix = new byte[4096];
		byte[] stack = new byte[4097];
		// For example, minCodeSize 2 gives clear 4, end 5, first free code 6, and starting codes
		// of 3 bits.
		int clear = 1 << minCodeSize, end = clear + 1;
		for (int i = 0; i < clear; i++) {
			suffix[i] = (byte) i;
		}
		int codeSize = minCodeSize + 1, mask = (1 << codeSize) - 1, available = clear + 2;
		int oldCode = -1, first = 0, datum = 0, bits = 0, out = 0;
		for (int b = 0; b < codes.length && out < pixelCount; b++) {
			// Codes are packed least significant bit first across bytes.
			datum |= (codes[b] & 0xff) << bits;
			bits += 8;
			while (bits >= codeSize && out < pixelCount) {
				int code = datum & mask;
				datum >>= codeSize;
				bits -= codeSize;
				if (code == clear) {
					codeSize = minCodeSize + 1;
					mask = (1 << codeSize) - 1;
					available = clear + 2;
					oldCode = -1;
					continue;
				}
				if (code == end) {
					return pixels;
				}
				// The first code after a clear is output directly; a non-literal code there ends
				// decoding.
				if (oldCode == -1) {
					if (code >= clear) {
						return pixels;
					}
					pixels[out++] = suffix[code];
					oldCode = code;
					first = code;
					continue;
				}
				int inCode = code, top = 0;
				// The code is not in the table yet, so its string is oldCode's string plus that
				// string's first byte.
				if (code >= available) {
					stack[top++] = (byte) first;
					code = oldCode;
				}
				// Walks the prefix chain, pushing suffixes last to first.
				while (code > clear) {
					stack[top++] = suffix[code];
					code = prefix[code];
				}
				first = suffix[code] & 0xff;
				stack[top++] = (byte) first;
				// With the table full at 4096, no entries are added and codes stay 12 bits.
				if (available < 4096) {
					prefix[available] = (short) oldCode;
					suffix[available] = (byte) first;
					available++;
					// The code width grows when available reaches the next power of two: at 3
					// bits, available 8 makes it 4 bits.
					if ((available & mask) == 0 && available < 4096) {
						codeSize++;
						mask = (1 << codeSize) - 1;
					}
				}
				oldCode = inCode;
				// Popping the stack restores order, and output stops at pixelCount.
				while (top > 0 && out < pixelCount) {
					pixels[out++] = stack[--top];
				}
			}
		}
		return pixels;
	}
}
