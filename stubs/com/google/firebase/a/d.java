package com.google.firebase.a;

import java.io.File;

/**
 * Stand-in for Firebase's cloud storage, a remote service: each bucket is a local folder under
 * the one that the system property firebase.storage.dir names, so gs://name is that folder's
 * subfolder "name".
 */
public class d {
    public static final String DIR_PROPERTY = "firebase.storage.dir";
    private static final d instance = new d();

    public static d a() {
        return instance;
    }

    /** The bucket at a gs:// address. */
    public e a(String url) {
        String bucket = url.replaceFirst("^gs://", "").replaceAll("/+$", "");
        String root = System.getProperty(DIR_PROPERTY);
        return new e(root == null ? null : new File(root, bucket));
    }
}
