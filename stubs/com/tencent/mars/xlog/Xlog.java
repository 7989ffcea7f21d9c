// Stand-in for Tencent Mars xlog's Xlog (com.tencent.mars:mars-xlog, not served; its writer is a native
// library): a plain writer. Lines are buffered and appended to <logDir>/<prefix>_<yyyyMMdd>.xlog on flush,
// or once the buffer passes 64 KB; a file that has reached the max file size is continued in
// <prefix>_<yyyyMMdd>_<n>.xlog. At open, .xlog files older than the max alive time are deleted. The lines
// are written as text: the public key handed to open is kept, not applied.
package com.tencent.mars.xlog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Xlog implements Log.LogImp {
    private static final String LEVELS = "VDIWE";
    private static final StringBuilder buffer = new StringBuilder();
    private static boolean consoleLogOpen;
    private static long maxAliveSeconds = 10 * 24 * 60 * 60;
    private static long maxFileSize;
    private static String logDir;
    private static String namePrefix;
    private static String pubKey;

    public static void setConsoleLogOpen(boolean open) {
        consoleLogOpen = open;
    }

    public static void setMaxAliveTime(long seconds) {
        maxAliveSeconds = seconds;
    }

    public static void setMaxFileSize(long bytes) {
        maxFileSize = bytes;
    }

    public static void open(boolean isLoadLib, int level, int mode, String cacheDir, String logDir, String nameprefix, String pubkey) {
        synchronized (buffer) {
            Xlog.logDir = logDir;
            namePrefix = nameprefix;
            pubKey = pubkey;
            File[] files = new File(logDir).listFiles();
            if (files == null) new File(logDir).mkdirs();
            else for (File f : files) {
                if (f.getName().endsWith(".xlog") && System.currentTimeMillis() - f.lastModified() > maxAliveSeconds * 1000) f.delete();
            }
        }
    }

    @Override
    public void log(int level, String tag, String msg) {
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date());
        synchronized (buffer) {
            buffer.append('[').append(LEVELS.charAt(level)).append("][").append(time).append("][").append(tag).append("] ").append(msg).append('\n');
            if (buffer.length() > 64 * 1024) appenderFlush(true);
        }
        if (consoleLogOpen) android.util.Log.println(android.util.Log.VERBOSE + level, tag, msg);
    }

    @Override
    public void appenderFlush(boolean isSync) {
        synchronized (buffer) {
            if (logDir == null || buffer.length() == 0) return;
            String day = new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
            File file = new File(logDir, namePrefix + "_" + day + ".xlog");
            for (int n = 1; maxFileSize > 0 && file.length() >= maxFileSize; n++) {
                file = new File(logDir, namePrefix + "_" + day + "_" + n + ".xlog");
            }
            try (FileOutputStream out = new FileOutputStream(file, true)) {
                out.write(buffer.toString().getBytes(StandardCharsets.UTF_8));
                buffer.setLength(0);
            } catch (IOException e) {
                android.util.Log.e("Xlog", "write " + file, e);
            }
        }
    }
}
