/*
 * Drains the database's queue of pending server requests on a background thread each time the
 * service is started. enqueueWork starts the service, and onStartCommand spawns a thread that
 * reads every queued request from SdkState.database. Each request is matched by its stored path to
 * a synchronous web-service call, then the service stops for that start id. A failing request is
 * logged and the loop goes on to the next one.
 */
package com.caldefen.android.internal.vguard.cache;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.caldefen.android.SdkState;
import com.caldefen.android.ThreatReportResponseHandler;
import com.caldefen.android.ApplicationResponseHandler;
import com.caldefen.android.StacktraceResponseHandler;
import com.caldefen.android.internal.vguard.webservice.VTrackWebService;

/**
 * Sends the requests queued in the database (VTrackWebService's save methods) on a worker thread, oldest first.
 * A request stays queued until its response handler removes it.
 */
public class ProcessHttpRequestIntentService extends Service {

	public static void enqueueWork(Context context) {
		context.startService(new Intent(context, ProcessHttpRequestIntentService.class));
	}

	@Override
	public int onStartCommand(Intent intent, int flags, final int startId) {
		// The posts are synchronous, so they run off the main thread; stopSelf(startId) stops the
		// service only if no later start has arrived meanwhile.
		new Thread(new Runnable() {
			@Override
			public void run() {
				processQueue();
				stopSelf(startId);
			}
		}).start();
		// If the process is killed, the system does not restart the service; the unsent rows stay
		// in the database for the next enqueueWork.
		return START_NOT_STICKY;
	}

	public void processQueue() {
		DatabaseHandler database = SdkState.database;
		VTrackWebService service = new VTrackWebService();
		// The queue is read once up front, so requests added during this loop wait for a later
		// start.
		for (HttpRequest request : database.getHttpRequests()) {
			try {
				// The path each save method stores tells the exchange (the same paths VTrackWebService builds).
				byte[] table = VTrackWebService.stringTable;
				if (request.url.equals(VTrackWebService.decodeString(table[615], table[31], 2951))) {
					service.postApplicationSynchronous(request.body, new ApplicationResponseHandler(this, database, request), this);
				} else if (request.url.equals(VTrackWebService.decodeString(table[8], table[137], table[137] | 0x458))) {
					service.postStacktraceSynchronous(request.body, new StacktraceResponseHandler(this, database, request), this);
				} else if (request.url.equals(VTrackWebService.decodeString(-table[1725], table[18], table[18] | 0xb35))) {
					service.postHeartBeatSynchronous(request.body, new ThreatReportResponseHandler(this, database, request), this);
				} else {
					// Any path not matched above falls through to the activation threat report.
					service.postActivationThreatReportSynchronous(request.body, new ThreatReportResponseHandler(this, database, request), this);
				}
			} catch (Exception e) {
				// The error is logged under the last scan id with the flag set, and the remaining
				// requests are still sent.
				database.addLog(SdkState.lastScanId, e.toString(), true);
			}
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Binding is not supported; the service is only started.
		return null;
	}
}
