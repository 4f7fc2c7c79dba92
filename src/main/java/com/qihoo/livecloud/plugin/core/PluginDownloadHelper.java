/*
 * Maps a plugin index to its tag and expected version, and downloads a URL into a stream while
 * blocking the caller. download hands the request to HttpTask, whose callback runs on another
 * thread, writes the body into the caller's stream and opens a latch. The calling thread waits on
 * that latch in 100 ms slices, so it can notice the listener's cancellation and cancel the task.
 */
package com.qihoo.livecloud.plugin.core;

import android.content.Context;
import android.content.SharedPreferences;

import com.qihoo.livecloud.plugin.AppConfig;
import com.qihoo.livecloud.plugin.PluginBean;
import com.qihoo.livecloud.plugin.base.network.HttpError;
import com.qihoo.livecloud.plugin.base.network.HttpRequest;
import com.qihoo.livecloud.plugin.base.network.HttpTask;
import com.qihoo.livecloud.tools.Logger;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * 插件的标签与版本号, 以及下载(配置文件和插件包都经 HttpTask 走 OkHttp)
 */
public class PluginDownloadHelper {
    private static final String TAG = "PluginDownloadHelper";

    // 线上配置给出的插件版本号
    static final String KEY_CONFIG_VERSION = ".config_version";

    /**
     * TAGS and VERSIONS are parallel arrays indexed by the same plugin number, 0 to 3; any other
     * index throws ArrayIndexOutOfBoundsException.
     */
    private static final String[] TAGS = {"live", "liveplay", "beauty", "record"};

    private static final String[] VERSIONS = {PluginBean.PLUGIN_VERSION_LIVE, PluginBean.PLUGIN_VERSION_LIVEPLAY,
            PluginBean.PLUGIN_VERSION_BEAUTY, PluginBean.PLUGIN_VERSION_RECORD};

    /**
     * One client is shared by every download.
     */
    private static final OkHttpClient sClient = new OkHttpClient();

    public static String getPluginTag(int plugin) {
        return TAGS[plugin];
    }

    /**
     * 应有的插件版本号: 线上配置给出的, 没有时为 SDK 自带的
     */
    public static String getPluginVersion(int plugin) {
        // For plugin 0 the key is "live.config_version"; until an online config has written that
        // key, PLUGIN_VERSION_LIVE is returned.
        return prefs().getString(getPluginTag(plugin) + KEY_CONFIG_VERSION, VERSIONS[plugin]);
    }

    static SharedPreferences prefs() {
        return AppConfig.getAppContext().getSharedPreferences("livecloud_plugin", Context.MODE_PRIVATE);
    }

    /**
     * 下载 url 写入 out, 等待时查看是否取消
     *
     * @param space    不为 null 时, 下载前看其所在磁盘放不放得下
     * @param progress 是否汇报百分比进度
     * @return ERROR_SUCCESS, ERROR_CANCEL, ERROR_NO_SPACES, 其它失败为 ERROR_UNKNOWN
     */
    static int download(final String url, final OutputStream out, final File space,
                        final PluginDownloadListener listener, final boolean progress) {
        // HttpUrl.parse returns null for text that is not an http or https URL, so a bad url fails
        // here before any request is made.
        HttpUrl httpUrl = HttpUrl.parse(url);
        if (httpUrl == null) {
            Logger.e(TAG, "bad url: " + url);
            return PluginBean.ERROR_UNKNOWN;
        }
        // A one-element array lets the callback, which runs on another thread, set the value this
        // method returns after the latch opens.
        final int[] result = {PluginBean.ERROR_UNKNOWN};
        final CountDownLatch done = new CountDownLatch(1);
        HttpTask task = new HttpTask();
        task.setRequest(new HttpRequest() {
            @Override
            public void onResponse(Response response) {
                try (ResponseBody body = response.body()) {
                    // contentLength is -1 when the server sends no length; then the space check
                    // passes and no progress is reported.
                    long total = body.contentLength();
                    if (!response.isSuccessful()) {
                        Logger.e(TAG, url + ": HTTP " + response.code());
                    } else if (space != null && total > space.getUsableSpace()) {
                        // Nothing is written when the advertised size exceeds the usable space on
                        // that volume.
                        result[0] = PluginBean.ERROR_NO_SPACES;
                    } else {
                        InputStream in = body.byteStream();
                        byte[] buf = new byte[8192];
                        long read = 0;
                        int percent = -1;
                        for (int n; (n = in.read(buf)) != -1; ) {
                            // Checked before each write, so a cancelled download stops within one
                            // 8 KB buffer; the return still runs the finally that opens the latch,
                            // and the caller then reports ERROR_CANCEL.
                            if (listener.isCancelled()) {
                                return;
                            }
                            out.write(buf, 0, n);
                            read += n;
                            // Reports only when the whole percent changes: with total 200000, the
                            // first 8192 bytes give 4 and the next buffer gives 8; a buffer that
                            // leaves the value unchanged reports nothing.
                            if (progress && total > 0 && read * 100 / total != percent) {
                                percent = (int) (read * 100 / total);
                                listener.onProgress(percent);
                            }
                        }
                        result[0] = PluginBean.ERROR_SUCCESS;
                    }
                } catch (IOException e) {
                    Logger.e(TAG, url + ": " + e);
                } finally {
                    // Counted down in finally, so every outcome of onResponse, including an
                    // exception or an early return, releases the waiting caller.
                    done.countDown();
                }
            }

            @Override
            public void onFailure(HttpError error) {
                // A request that fails without a response leaves the result at ERROR_UNKNOWN.
                Logger.e(TAG, url + ": " + error.getCause());
                done.countDown();
            }
        });
        task.enqueue(sClient.newCall(new Request.Builder().url(httpUrl).build()));
        // Waits in slices, so cancellation is noticed within about 100 ms even while no callback
        // has arrived.
        while (done.getCount() > 0) {
            try {
                // An interrupt ends only this slice of waiting; the loop still runs until a
                // callback opens the latch.
                done.await(100, TimeUnit.MILLISECONDS);
            } catch (InterruptedException e) {
                // AsyncTask.cancel(true) 打断了等待
            }
            if (listener.isCancelled()) {
                // cancel may run on every pass while cancelled; the loop still exits only once a
                // callback has counted the latch down.
                task.cancel();
            }
        }
        // Cancellation wins over the stored result, so a download that finished just before cancel
        // still reports ERROR_CANCEL.
        return listener.isCancelled() ? PluginBean.ERROR_CANCEL : result[0];
    }
}
