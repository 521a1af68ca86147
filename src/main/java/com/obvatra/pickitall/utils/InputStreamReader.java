package com.obvatra.pickitall.utils;

import java.io.IOException;
import java.io.InputStream;

public class InputStreamReader {

	private InputStream mStream;

	public InputStreamReader(InputStream is) {
		mStream = is;
	}

	/**
	 * A single read may fill only part of the array, leaving trailing zeros. Null is returned only
	 * at end of stream.
	 */
	public byte[] read(int count) throws IOException {
		byte[] result = new byte[count];
		if (mStream.read(result) == -1) {
			result = null;
		}

		return result;
	}

	public void skip(long count) throws IOException {
		// The count actually skipped is not checked and may be less than count.
		mStream.skip(count);
	}

}
