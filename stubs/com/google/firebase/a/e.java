package com.google.firebase.a;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stand-in for Firebase's storage reference: a file, or a folder, in a bucket's local folder.
 */
public class e {
    private final File file;

    e(File file) {
        this.file = file;
    }

    /** The child at a relative path. */
    public e a(String path) {
        return new e(file == null ? null : new File(file, path));
    }

    /** Copies the object into a local file; a missing object fails the task. */
    public com.google.android.gms.c.e<com.google.firebase.a.c.a_2> a(File destination) {
        if (file == null || !file.isFile()) {
            return com.google.android.gms.c.e.failed(new FileNotFoundException("no object " + file));
        }
        long copied = 0;
        try (InputStream in = new FileInputStream(file);
             OutputStream out = new FileOutputStream(destination)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; copied += n) {
                out.write(buffer, 0, n);
            }
        } catch (IOException ex) {
            return com.google.android.gms.c.e.failed(ex);
        }
        return com.google.android.gms.c.e.succeeded(new com.google.firebase.a.c.a_2(copied));
    }
}
