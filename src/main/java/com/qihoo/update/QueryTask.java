/*
 * Runnable that hands a job's results to its engine only if the request still has a listener, then
 * clears that listener.
 */
package com.qihoo.update;

class QueryTask implements Runnable {
	final QueryJob job;

	QueryTask(QueryJob job) {
		this.job = job;
	}

	@Override
	public void run() {
		if (this.job.engine.isRequestValid(this.job.request)) {
			this.job.engine.handleQueryResult(this.job.request, this.job.results);
			this.job.request.listener = null;
		}
	}
}
