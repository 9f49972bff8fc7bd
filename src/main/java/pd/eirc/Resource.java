/*
 * Reads a classpath resource, found relative to the target object's class, fully into a byte
 * array. The array is cut to the number of bytes actually read.
 */
package pd.eirc;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

public class Resource {

    public static byte[] getResource(String name, Object target) throws IOException {
        InputStream is = target.getClass().getResourceAsStream(name);
        BufferedInputStream bis = new BufferedInputStream(is);

        //read the resource into a growing byte array
        int pos = 0, count, inc = 0x1000;
        byte[] buffer = new byte[inc];
        byte[] temp;
        // The buffer always holds pos + inc bytes, so each read fits. If 4096 bytes arrive and
        // available() is 0, pos becomes 4096 and the next buffer holds 8192.
        while (-1 != (count = bis.read(buffer, pos, inc))) {
            pos += count;
            inc = Math.max(0x1000, bis.available());
            temp = new byte[pos + inc];

            for (count = 0; count < pos; ++count) {
                temp[count] = buffer[count];
            }

            buffer = temp;
        }
        return Arrays.copyOf(buffer, pos);
    }
}
