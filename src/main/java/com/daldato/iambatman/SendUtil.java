/*
 * Copies a raw resource into an mp3 file at the external storage root, then offers that file to
 * other apps through a share chooser. The copy runs first; an IOException during it aborts before
 * any intent is built. Both steps derive the same path from name.
 */
package com.daldato.iambatman;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SendUtil {
    public static void sendAppAudio(@Nullable Context context, int id, @NotNull String name) {
        try {
            // A null context leaves in null, so the loop below ends at once and an empty file is
            // still written.
            InputStream in = context != null ? context.getResources().openRawResource(id) : null;
            FileOutputStream out = new FileOutputStream(new File(Environment.getExternalStorageDirectory(), "/" + name + ".mp3"));
            byte[] buff = new byte[1024];
            int read;

            // read returns -1 at end of stream, which the > 0 test also stops on.
            while ((read = in != null ? in.read(buff) : 0) > 0) {
                out.write(buff, 0, read);
            }
            if (in != null)
                in.close();
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }

        // Runs only when the copy did not fail.
        try {
            Intent intent = new Intent(Intent.ACTION_SEND);
            // This URI string must match the file path built above, or the share points at a
            // different file.
            intent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + Environment.getExternalStorageDirectory() + "/" + name + ".mp3"));
            intent.setType("audio/*");
            // Starting an activity from a non-Activity context needs a new task.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (context != null)
                context.startActivity(Intent.createChooser(intent, "Share " + name));
        } catch (Exception ignore) {
        }
    }
}
