package com.qihoo.update;

class QueryTask implements Runnable {
	final QueryJob task;

	QueryTask(QueryJob queryTask) {
		this.task = queryTask;
	}

	@Override
	public void run() {
		if (this.task.engine.isRequestValid(this.task.request)) {
			this.task.engine.handleQueryResult(this.task.request, this.task.results);
			this.task.request.listener = null;
		}
	}
}
