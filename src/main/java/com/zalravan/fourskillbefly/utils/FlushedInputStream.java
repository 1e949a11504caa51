/*
 * Stream wrapper whose skip keeps going until n bytes are passed or the stream ends.
 */
package com.zalravan.fourskillbefly.utils;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

public class FlushedInputStream extends FilterInputStream {
	public FlushedInputStream(InputStream inputStream) {
		super(inputStream);
	}

	@Override
	public long skip(long n) throws IOException {
		long totalBytesSkipped = 0L;

		while (totalBytesSkipped < n) {
			long bytesSkipped = in.skip(n - totalBytesSkipped);

			// A zero skip is not proof of EOF, so one byte is read to check. For example, n=10
			// with inner skips of 4 then 0 reads one byte, totals 5 and loops again.
			if (bytesSkipped == 0L) {
				int testByte = read();
				if (testByte < 0)
					break; // we reached EOF
				else
					bytesSkipped = 1; // we read one byte
			}
			totalBytesSkipped += bytesSkipped;
		}

		return totalBytesSkipped;
	}
}
