/*
 * Stand-in for the JPEG codec that old JDKs carried and current ones do not, and that no registry
 * serves. Only what SMTWeiboChengyu calls; the encoding is done by javax.imageio.
 */
package com.sun.image.codec.jpeg;

import java.io.OutputStream;

public class JPEGCodec {
	public static JPEGImageEncoder createJPEGEncoder(OutputStream out) {
		return new JPEGImageEncoder(out);
	}
}
