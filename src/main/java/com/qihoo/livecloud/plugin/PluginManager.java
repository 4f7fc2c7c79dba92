/*
 * Loads, on first access, each plugin's list of bundled file names from the plugin.json asset,
 * then removes any installed plugin whose recorded version differs from the current one. Status
 * and version queries pass straight through to PluginUpdateHelper and PluginDownloadHelper.
 * Install-or-update runs one AsyncTask per plugin id. A reusable PluginTask record per id holds a
 * running flag, so a second request for the same id is refused while one is in progress. The task
 * clears that flag when it completes or is cancelled, and reports start, progress, cancel and
 * completion to the caller's callback on the main thread.
 */
package com.qihoo.livecloud.plugin;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.SparseArray;

import com.qihoo.livecloud.plugin.core.PluginDownloadHelper;
import com.qihoo.livecloud.plugin.core.PluginDownloadListener;
import com.qihoo.livecloud.plugin.core.PluginUpdateHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONObject;

public class PluginManager {
    /**
     * Single shared instance, created lazily by getInstance.
     */
    private static PluginManager sPluginManager = null;

    /**
     * Bundled file names per plugin id, filled once by init; ids whose array is missing or empty
     * get no entry, so getDefaultPluginFiles returns null for them.
     */
    private SparseArray<List<String>> mPluginFiles = new SparseArray<List<String>>();

    /**
     * One PluginTask per plugin id, reused across runs; its running flag decides whether a new
     * install may start.
     */
    private SparseArray<PluginTask> mPluginTasks = new SparseArray<PluginTask>();

    /**
     * Synchronized so concurrent first calls build only one instance and run init only once.
     */
    public static synchronized PluginManager getInstance() {
        if (sPluginManager == null) {
            sPluginManager = new PluginManager();
            sPluginManager.init();
        }
        return sPluginManager;
    }

    private PluginManager() {

    }

    /**
     * Reads the asset line by line into one string, dropping line breaks, then looks up the array
     * stored under each plugin's tag. Any failure, such as a missing asset or bad JSON, is only
     * printed and leaves the file lists partly or wholly empty. clearOldPlugin runs in finally, so
     * stale plugins are removed either way.
     */
    private void init() {
        BufferedReader reader = null;
        try {
            InputStream in = AppConfig.getAppContext().getAssets().open("plugin.json");
            reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
            StringBuilder buf = new StringBuilder();
            String tmp = null;
            while ((tmp = reader.readLine()) != null) {
                buf.append(tmp);
            }
            JSONObject jsonObject = new JSONObject(buf.toString());
            // Inclusive bound: PLUGIN_MAX itself is a valid plugin id.
            for (int plugin = 0; plugin <= PluginBean.PLUGIN_MAX; ++plugin) {
                String tag = PluginDownloadHelper.getPluginTag(plugin);
                JSONArray tagJsonArray = jsonObject.optJSONArray(tag);
                if (tagJsonArray != null && tagJsonArray.length() > 0) {
                    List<String> files = new ArrayList<String>(tagJsonArray.length());
                    for (int j = 0; j < tagJsonArray.length(); ++j) {
                        files.add(tagJsonArray.getString(j));
                    }
                    mPluginFiles.put(plugin, files);
                }
            }
        } catch (Throwable t) {
            t.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            clearOldPlugin();
        }
    }

    /**
     * Example: recorded "1.0" against current "1.1" removes the plugin, while "1.0" against "1.0"
     * keeps it, with case ignored. A plugin with no recorded version is skipped.
     */
    private void clearOldPlugin() {
        for (int plugin = 0; plugin <= PluginBean.PLUGIN_MAX; ++plugin) {
            String oldVersion = PluginUpdateHelper.getPluginVersion(plugin);
            if (!TextUtils.isEmpty(oldVersion)) {
                String newVersion = getPluginVersion(plugin);
                if (!newVersion.equalsIgnoreCase(oldVersion)) {
                    removePlugin(plugin);
                }
            }
        }
    }

    public boolean isDefaultPluginInstalled(int plugin) {
        return PluginUpdateHelper.isDefaultPluginInstalled(plugin);
    }

    public boolean isPluginInstalled(int plugin) {
        return PluginUpdateHelper.isPluginInstalled(plugin);
    }

    /**
     * Usable if the default plugin is installed, or if a downloaded one is both installed and
     * loaded; installed but not loaded is not enough.
     */
    public boolean isPluginValid(int plugin) {
        return isDefaultPluginInstalled(plugin) || (isPluginInstalled(plugin) && isPluginLoaded(plugin));
    }

    public int loadPlugin(int plugin) {
        return PluginUpdateHelper.loadPlugin(plugin);
    }

    public boolean isPluginLoaded(int plugin) {
        return PluginUpdateHelper.isPluginLoaded(plugin);
    }

    public List<String> getDefaultPluginFiles(int plugin) {
        return mPluginFiles.get(plugin);
    }

    public String getPluginVersion(int plugin) {
        return PluginDownloadHelper.getPluginVersion(plugin);
    }

    public String getPluginTag(int plugin) {
        return PluginDownloadHelper.getPluginTag(plugin);
    }

    /**
     * Returns ERROR_INSTALL_RUNNING without starting anything when this id already has a running
     * task. Otherwise it starts a fresh Task and returns ERROR_SUCCESS, which only means the task
     * was started; the real outcome arrives through callback.onComplete.
     */
    public int checkInstallOrUpdatePlugin(Context context, int plugin, PluginCallback callback) {
        int errorCode = PluginBean.ERROR_SUCCESS;
        PluginTask pluginTask = mPluginTasks.get(plugin);
        if (pluginTask != null && pluginTask.running.get()) {
            // task for this plugin is already running
            errorCode = PluginBean.ERROR_INSTALL_RUNNING;
        } else {
            if (pluginTask == null) {
                pluginTask = new PluginTask();
                mPluginTasks.put(plugin, pluginTask);
            }
            pluginTask.plugin = plugin;
            // Set before execute, so a call that follows immediately already sees the task as
            // running.
            pluginTask.running.set(true);
            pluginTask.task = new Task(context, plugin, callback);
            pluginTask.task.execute(plugin);
        }
        return errorCode;
    }

    /**
     * cancel(true) may interrupt the worker, and the download helper also polls isCancelled
     * through the listener. onCancelled then runs instead of onPostExecute. Nothing happens when
     * no task is running.
     */
    public void cancelInstallOrUpdatePlugin(int plugin) {
        PluginTask pluginTask = mPluginTasks.get(plugin);
        if (pluginTask != null) {
            if (pluginTask.task != null && pluginTask.running.get()) {
                pluginTask.task.cancel(true);
            }
        }
    }

    /**
     * Only sets the running task's background flag; nothing happens when no task is running.
     */
    public void backgroundInstallOrUpdatePlugin(int plugin) {
        PluginTask pluginTask = mPluginTasks.get(plugin);
        if (pluginTask != null) {
            if (pluginTask.task != null && pluginTask.running.get()) {
                pluginTask.task.background(true);
            }
        }
    }

    public int removePlugin(int plugin) {
        return PluginUpdateHelper.removePlugin(plugin);
    }

    /**
     * Shared between checkInstallOrUpdatePlugin, which sets it up, and Task.clear, which resets
     * it; task is null between runs.
     */
    private class PluginTask {
        public int plugin;

        public AtomicBoolean running = new AtomicBoolean(false);

        public Task task;
    }

    /**
     * Params, progress and result are all integers: the plugin id, a progress value and an error
     * code.
     */
    private class Task extends AsyncTask<Integer, Integer, Integer> {
        private Context context;

        private int plugin;

        private PluginCallback callback;

        private AtomicBoolean background;

        public Task(Context context, int plugin, PluginCallback callback) {
            this.context = context;
            this.plugin = plugin;
            this.background = new AtomicBoolean(false);
            this.callback = callback;
        }

        @Override
        protected Integer doInBackground(Integer... params) {
            int result = PluginUpdateHelper.checkInstallOrUpdatePlugin(
                    params[0], new PluginDownloadListener() {
                        @Override
                        public boolean isCancelled() {
                            return Task.this.isCancelled();
                        }

                        @Override
                        public void onProgress(int progress) {
                            publishProgress(progress);
                        }
                    });
            // 安装插件包时,以本地是否存在插件包文件为准;更新插件包时,以返回成功为准
            if (result != PluginBean.ERROR_SUCCESS && isPluginInstalled(params[0])) {
                // For example, a failed download while an older package is still on disk is
                // reported as ERROR_SUCCESS.
                result = PluginBean.ERROR_SUCCESS;
            }
            // 返回0,1就不要清除线上配置版本号了
            if (result != PluginBean.ERROR_SUCCESS && result != PluginBean.ERROR_CANCEL) {
                PluginUpdateHelper.clearPluginConfig(params[0]);
            }
            return result;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (callback != null) {
                callback.onStart(context, plugin);
            }
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            if (callback != null) {
                callback.onProgress(context, plugin, values[0]);
            }
        }

        /**
         * Clears the running flag after a cancel, so a new install for this id can start.
         */
        @Override
        protected void onCancelled() {
            super.onCancelled();
            if (callback != null) {
                callback.onCancel(context, plugin);
            }
            clear();
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            if (callback != null) {
                // The boolean is true only for ERROR_SUCCESS; the raw code is passed along for
                // every other case.
                callback.onComplete(context, plugin, result == PluginBean.ERROR_SUCCESS, result);
            }
            clear();
        }

        public void background(boolean background) {
            this.background.set(background);
        }

        /**
         * Looks the record up by plugin id, then marks it not running and drops the Task
         * reference.
         */
        private void clear() {
            PluginTask pluginTask = mPluginTasks.get(plugin);
            if (pluginTask != null) {
                pluginTask.running.set(false);
                pluginTask.task = null;
            }
        }
    }
}
