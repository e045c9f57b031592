package com.zenlanor.cma.clauncher.download;

import android.os.StatFs;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class DownloadUtil {

    /** The part of the url after its last '/'. */
    public static String getFilenameFromUrl(String url) {
        // With no '/', lastIndexOf gives -1 and the whole url comes back. A url ending in '/'
        // gives "". For example, ".../apk/launcher.apk" gives "launcher.apk".
        return url.substring(url.lastIndexOf('/') + 1);
    }

    /**
     * The temp and cfg files share the final file's name and folder, for example launcher.apk.tmp
     * and launcher.apk.cfg.
     */
    public static String getTempFileName(String url) {
        return getFilenameFromUrl(url) + ".tmp";
    }

    public static String getCfgFileName(String url) {
        return getFilenameFromUrl(url) + ".cfg";
    }

    /** True when the free space in dir is at least size bytes. */
    public static boolean checkDiskSpace(String dir, int size) {
        StatFs stat = new StatFs(dir);
        // The product is a long, so large disks do not overflow before the comparison with the int
        // size.
        return stat.getAvailableBlocksLong() * stat.getBlockSizeLong() >= size;
    }

    /** True when the file's MD5, in hex, equals md5 (case ignored). */
    public static boolean checkMd5(File file, String md5) {
        try (InputStream in = new FileInputStream(file)) {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] buf = new byte[8192];
            int len;
            while ((len = in.read(buf)) != -1) {
                digest.update(buf, 0, len);
            }
            // %032x keeps the leading zeros that BigInteger drops, so the result is always 32
            // digits. Signum 1 reads the digest as positive.
            return String.format("%032x", new BigInteger(1, digest.digest())).equalsIgnoreCase(md5);
        } catch (IOException e) {
            // A file that cannot be read counts as a mismatch.
            return false;
        } catch (NoSuchAlgorithmException e) {
            return false;
        }
    }
}
