/*
 * Singleton that tracks update requests by id and runs their queries on one background thread.
 * addRequest stores a request with a new id; startRequest finds it and submits a QueryJob built
 * from the engine, the request and a one-slot result array; handleQueryResult then asks the
 * request's listener what to do with the results. removeRequest clears the listener so a query
 * still waiting to run delivers nothing. As a download observer it installs finished downloads
 * that are marked for auto-install.
 */
package com.qihoo.update;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.qihoo.InstallManager;
import com.qihoo.download.DownloadObserver;
import com.qihoo.download.model.DownloadInfo;
import com.qihoo.model.AppInfo;
import com.qihoo.utils.ContextUtils;
import com.qihoo.utils.LogUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class UpdateEngine implements DownloadObserver {
	private String tag = "UpdateEngine";
	private static UpdateEngine instance = new UpdateEngine();
	AppUpdater updater = new AppUpdater();
	Handler mainHandler = new Handler(Looper.getMainLooper());
	/**
	 * Starts at 0 and goes up by one per addRequest, so the first request gets id 0 and the next
	 * 1; removed ids are not reused.
	 */
	private int nextRequestId;
	private UpdateHelper helper = new UpdateHelper();
	private List requests = new ArrayList();
	/**
	 * One worker thread, so submitted jobs run one at a time in submission order.
	 */
	private ExecutorService worker = Executors.newSingleThreadExecutor();

	public static UpdateEngine getInstance() {
		return instance;
	}

	public void initialize(Context c) {
	}

	public int addRequest(String extra, UpdateListener listener) {
		UpdateRequest request = new UpdateRequest();
		request.extra = extra;
		request.id = (this.nextRequestId++);
		request.listener = listener;
		this.requests.add(request);
		return request.id;
	}

	/**
	 * An unknown id changes nothing; the listener is cleared before removal so isRequestValid
	 * fails for a query still queued for this request.
	 */
	public void removeRequest(int id) {
		UpdateRequest request = null;
		if ((this.requests != null) && (this.requests.size() > 0)) {
			Iterator it = this.requests.iterator();
			while (it.hasNext()) {
				UpdateRequest r = (UpdateRequest) it.next();
				if (r.id == id) {
					request = r;
					break;
				}
			}
		}
		if (null != request) {
			request.listener = null;
			this.requests.remove(request);
		}
	}

	/**
	 * Only the first request with a matching id is submitted; an unknown id submits nothing.
	 */
	public void startRequest(Context c, int id) {
		if ((this.requests != null) && (this.requests.size() > 0)) {
			Iterator it = this.requests.iterator();
			while (it.hasNext()) {
				UpdateRequest r = (UpdateRequest) it.next();
				if (r.id == id) {
					submitQuery(r);
					return;
				}
			}
		}
	}

	private void submitQuery(final UpdateRequest request) {
		LogUtils.assertTrue(null != request);
		if (null != request) {
			// A one-element Boolean array starting at false serves as a result slot shared between
			// the job and handleQueryResult.
			final Boolean[] results = new Boolean[1];
			results[0] = false;
			UpdateEngine.getInstance().submit(new QueryJob(this, request, results));
		}

	}

	void submit(QueryJob job) {
		this.worker.execute(job);
	}

	void handleQueryResult(final UpdateRequest request, Boolean[] results) {
		LogUtils.debug(this.tag, request.extra + ": onQueryUpdateInfoSucess");
		// A listener result of 2 sends onUpdateResult(false, 2, request, null) only when
		// results[0] is true; any other value runs the update check on the first app of the
		// request.
		int type = request.listener.onQueryResult(request, results);
		if (2 == type) {
			if (results[0].booleanValue())
				request.listener.onUpdateResult(false, 2, request, null);
		} else {
			this.updater.checkUpdate(request.apps.get(0));
		}
	}

	final boolean isRequestValid(UpdateRequest request) {
		return (null != request) && (null != request.listener);
	}

	@Override
	public void onDownloadAdded(DownloadInfo info) {
	}

	@Override
	public void onDownloadChange(DownloadInfo info, boolean override) {
		LogUtils.debug(this.tag, "onDownloadChange " + info.status + " " + info.currentSize + " " + info.totalSize + " " + info.key);
		// Installs only downloads with status 200, autoInstall set and downloadType 1.
		if ((null != info) && (200 == info.status) && (info.autoInstall)) {
			if (1 == info.downloadType) {
				InstallManager.getInstance().install(ContextUtils.getContext(), info);
			}
		}
	}

	/**
	 * Delegates to the same AppUpdater instance used for query results.
	 */
	public boolean hasUpdate(AppInfo app) {
		return this.updater.checkUpdate(app);
	}
}
