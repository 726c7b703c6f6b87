/* Stand-in for the vivo account SDK's gzip helper: reads a gzip (or plain) stream as UTF-8 text. */
package com.vivo.utils;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;

public class GzipUtils {

    public static String getJsonStringFromGZIPInputStream(InputStream is) throws IOException {
        BufferedInputStream in = new BufferedInputStream(is);
        in.mark(2);
        int b1 = in.read();
        int b2 = in.read();
        in.reset();
        InputStream source = (b1 == 0x1f && b2 == 0x8b) ? new GZIPInputStream(in) : in;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = source.read(buf)) != -1) {
            out.write(buf, 0, n);
        }
        source.close();
        return out.toString("UTF-8");
    }
}
