/*
 * The host's media store (Robolectric's ImageDecoder cannot open a file on SDK 35): saving an
 * image file to the gallery decodes it with BitmapFactory and stores it as the platform does.
 */
package org.cocos2dx.host;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.provider.MediaStore;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.io.FileNotFoundException;

@Implements(MediaStore.Images.Media.class)
public class HostMediaStore {
    @Implementation
    protected static String insertImage(ContentResolver cr, String imagePath, String name, String description)
            throws FileNotFoundException {
        Bitmap image = new File(imagePath).isFile() ? BitmapFactory.decodeFile(imagePath) : null;
        if (image == null) {
            throw new FileNotFoundException(imagePath);
        }
        return MediaStore.Images.Media.insertImage(cr, image, name, description);
    }
}
