/*
 * Stand-in for the Support Library's android.support.media.ExifInterface, whose artifact
 * (com.android.support:exifinterface) is not served on Maven Central. It hands every call on to the
 * framework's android.media.ExifInterface, whose constants it inherits.
 */
package android.support.media;

import java.io.IOException;

public class ExifInterface extends android.media.ExifInterface {
    public ExifInterface(String filename) throws IOException {
        super(filename);
    }
}
