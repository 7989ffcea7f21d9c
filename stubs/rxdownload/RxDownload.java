package rxdownload;

import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import io.reactivex.Observable;
import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Stand-in for the RxDownload library that the adk DownloadService is written against (its
 * package and API are served by no registry). Only the members the service calls: a download
 * with OkHttp into the app's external cache, emitting the percent done, and the file kept per url.
 */
public class RxDownload {

    public static class Progress {
        private final long progress;

        Progress(long progress) {
            this.progress = progress;
        }

        public long getProgress() {
            return progress;
        }
    }

    private static final OkHttpClient CLIENT = new OkHttpClient();
    private final Context context;
    private volatile Call call;

    private RxDownload(Context context) {
        this.context = context.getApplicationContext();
    }

    public static RxDownload with(Context context) {
        return new RxDownload(context);
    }

    private File fileOf(String url) {
        File dir = new File(context.getExternalCacheDir() != null ? context.getExternalCacheDir() : context.getCacheDir(), "download");
        String name = Uri.parse(url).getLastPathSegment();
        return new File(dir, name == null || name.isEmpty() ? "download" : name);
    }

    /** The percent done (0-100) as the body arrives; completes once the file is whole. */
    public Observable<Progress> download(String url) {
        return Observable.create(emitter -> {
            File file = fileOf(url);
            File part = new File(file.getPath() + ".part");
            file.getParentFile().mkdirs();
            call = CLIENT.newCall(new Request.Builder().url(url).build());
            try (Response response = call.execute()) {
                ResponseBody body = response.body();
                if (!response.isSuccessful() || body == null) {
                    throw new IOException("HTTP " + response.code());
                }
                long total = body.contentLength(), done = 0, last = -1;
                byte[] buffer = new byte[8192];
                try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(part)) {
                    for (int n; (n = in.read(buffer)) != -1; ) {
                        out.write(buffer, 0, n);
                        done += n;
                        long percent = total > 0 ? done * 100 / total : 0;
                        if (percent != last) {
                            last = percent;
                            emitter.onNext(new Progress(percent));
                        }
                    }
                }
                if (!part.renameTo(file)) {
                    throw new IOException("cannot write " + file);
                }
                emitter.onComplete();
            } catch (IOException e) {
                part.delete();
                emitter.tryOnError(e);
            }
        });
    }

    public void stop() {
        if (call != null) {
            call.cancel();
        }
    }

    /** The downloaded file of the url, or none. */
    public File[] getFiles(String url) {
        File file = fileOf(url);
        return file.exists() ? new File[]{file} : null;
    }
}
