/*
 * Turns a bundled raw sound into the device's default ringtone or notification sound: it inserts a
 * MediaStore audio row, streams the resource's bytes into that row's URI, and only after both
 * streams close points RingtoneManager at that URI.
 */
package com.daldato.iambatman;

import android.content.ContentValues;
import android.content.Context;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.InputStream;
import java.io.OutputStream;

public class PickleRickUtils {
    /**
     * Puts the raw sound into the media store as an MP3 titled with name and makes it the default
     * ringtone (ringtone true) or notification sound (false). Returns false when any step fails.
     */
    public static boolean setAsRing(Context context, int id, String name, boolean ringtone) {
        try {
            InputStream in = context.getResources().openRawResource(id);
            ContentValues values = new ContentValues();
            values.put(MediaStore.MediaColumns.DISPLAY_NAME, name + ".mp3");
            values.put(MediaStore.MediaColumns.TITLE, name);
            values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mpeg");
            values.put(ringtone ? MediaStore.Audio.AudioColumns.IS_RINGTONE : MediaStore.Audio.AudioColumns.IS_NOTIFICATION, true);
            Uri uri = context.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
            // insert gives null when the provider creates no row, so the already opened input is
            // closed before the early false.
            if (uri == null) {
                in.close();
                return false;
            }

            OutputStream out = context.getContentResolver().openOutputStream(uri);
            byte[] buff = new byte[1024];
            int read;
            // Copies in 1024-byte chunks until read signals the end, so a 2500-byte sound goes as
            // 1024, 1024 and 452 bytes.
            while ((read = in.read(buff)) > 0) {
                out.write(buff, 0, read);
            }
            in.close();
            out.close();

            RingtoneManager.setActualDefaultRingtoneUri(context,
                    ringtone ? RingtoneManager.TYPE_RINGTONE : RingtoneManager.TYPE_NOTIFICATION, uri);
            return true;
        } catch (Exception e) {
            // Any failure above ends here with false; an id with no raw resource, such as 0,
            // throws Resources.NotFoundException from openRawResource.
            e.printStackTrace();
            return false;
        }
    }
}
