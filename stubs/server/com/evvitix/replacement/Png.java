/*
 * Replacement server (stubs/server, not part of the app): the pictures it serves (channel logos,
 * program and entry images, avatars) are plain PNGs made here, coloured from their name.
 */
package com.evvitix.replacement;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

final class Png {

	private Png() {
	}

	/**
	 * A width x height RGB picture: a background colour taken from key, with a darker band
	 * across its middle third.
	 */
	static byte[] make(String key, int width, int height) {
		int hash = key.hashCode();
		int r = 64 + ((hash >> 16) & 0x7f);
		int g = 64 + ((hash >> 8) & 0x7f);
		int b = 64 + (hash & 0x7f);
		try {
			ByteArrayOutputStream raw = new ByteArrayOutputStream();
			DeflaterOutputStream deflater = new DeflaterOutputStream(raw);
			byte[] row = new byte[1 + width * 3];
			for (int y = 0; y < height; y++) {
				boolean band = y >= height / 3 && y < 2 * height / 3;
				int div = band ? 2 : 1;
				row[0] = 0;
				for (int x = 0; x < width; x++) {
					row[1 + 3 * x] = (byte) (r / div);
					row[2 + 3 * x] = (byte) (g / div);
					row[3 + 3 * x] = (byte) (b / div);
				}
				deflater.write(row);
			}
			deflater.close();

			ByteArrayOutputStream png = new ByteArrayOutputStream();
			png.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
			ByteArrayOutputStream header = new ByteArrayOutputStream();
			writeInt(header, width);
			writeInt(header, height);
			header.write(new byte[] {8, 2, 0, 0, 0});
			chunk(png, "IHDR", header.toByteArray());
			chunk(png, "IDAT", raw.toByteArray());
			chunk(png, "IEND", new byte[0]);
			return png.toByteArray();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
		byte[] typeBytes = type.getBytes(StandardCharsets.US_ASCII);
		writeInt(out, data.length);
		out.write(typeBytes);
		out.write(data);
		CRC32 crc = new CRC32();
		crc.update(typeBytes);
		crc.update(data);
		writeInt(out, (int) crc.getValue());
	}

	private static void writeInt(ByteArrayOutputStream out, int value) {
		out.write(value >>> 24);
		out.write(value >>> 16);
		out.write(value >>> 8);
		out.write(value);
	}
}
