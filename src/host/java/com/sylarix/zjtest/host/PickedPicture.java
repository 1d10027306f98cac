/*
 * Replaces MediaStore.Images.Media.getBitmap under Robolectric with a real decode of the stream
 * the resolver opens for the URI, so a test sees the picked picture's own pixels and size.
 */
package com.sylarix.zjtest.host;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.IOException;
import java.io.InputStream;

/**
 * Robolectric's MediaStore.Images.Media.getBitmap gives a blank 100x100 bitmap for any picture; Android decodes the
 * picture the URI names (src/test/resources/robolectric.properties).
 */
@Implements(MediaStore.Images.Media.class)
public class PickedPicture {

    @Implementation
    protected static Bitmap getBitmap(ContentResolver cr, Uri url) throws IOException {
        // try-with-resources closes the stream after decoding. IOExceptions from openInputStream
        // reach the caller, and bytes BitmapFactory cannot decode give null.
        try (InputStream input = cr.openInputStream(url)) {
            return BitmapFactory.decodeStream(input);
        }
    }
}
