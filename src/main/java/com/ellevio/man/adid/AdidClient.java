/*
 * Binds to the advertising-ID service, waits on a one-slot queue for the binder that the
 * connection callback delivers, then makes one raw binder transaction that writes the interface
 * token and reads back a string. The connection callback is delivered on the main thread, so a
 * call made from that thread could only time out. Once the bind succeeds, the service is unbound
 * whatever the outcome.
 */
package com.ellevio.man.adid;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Parcel;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Reads the advertising ID from the device's advertising-ID service (Google Play services) over
 * its binder. Must run off the main thread: it waits for the connection, a bounded time.
 */
public class AdidClient {

	private static final String SERVICE_ACTION = "com.google.android.gms.ads.identifier.service.START";
	private static final String SERVICE_PACKAGE = "com.google.android.gms";
	private static final String SERVICE_DESCRIPTOR = "com.google.android.gms.ads.identifier.internal.IAdvertisingIdService";
	/**
	 * Transaction code of the ID read in the service's interface; it has to match the service
	 * side.
	 */
	private static final int TRANSACTION_GET_ID = 1;
	private static final long CONNECT_TIMEOUT_SECONDS = 5;

	/**
	 * Holds only the ID string, which is null when the service replies with a null string.
	 */
	public static final class AdInfo {
		private final String id;

		public AdInfo(String id) {
			this.id = id;
		}

		public String getId() {
			return id;
		}
	}

	public static AdInfo getAdvertisingIdInfo(Context context) throws Exception {
		// Capacity one: offer drops any second connect callback instead of blocking the callback
		// thread.
		final LinkedBlockingQueue<IBinder[]> queue = new LinkedBlockingQueue<>(1);
		ServiceConnection connection = new ServiceConnection() {
			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {
				// Wrapped in an array because the queue rejects null elements, and a null binder
				// must still reach the waiting thread.
				queue.offer(new IBinder[]{service});
			}

			@Override
			public void onServiceDisconnected(ComponentName name) {
			}
		};

		Intent intent = new Intent(SERVICE_ACTION);
		intent.setPackage(SERVICE_PACKAGE);
		// bindService returns false when no matching service can be found, for example when the
		// package is absent.
		if (!context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
			throw new IllegalStateException("advertising-ID service not available");
		}
		try {
			// poll returns null if no connection arrives within five seconds.
			IBinder[] binder = queue.poll(CONNECT_TIMEOUT_SECONDS, TimeUnit.SECONDS);
			if (binder == null || binder[0] == null) {
				throw new IllegalStateException("advertising-ID service did not connect");
			}
			Parcel data = Parcel.obtain();
			Parcel reply = Parcel.obtain();
			try {
				data.writeInterfaceToken(SERVICE_DESCRIPTOR);
				binder[0].transact(TRANSACTION_GET_ID, data, reply, 0);
				// Rethrows an exception the service wrote into the reply; the ID string follows
				// it.
				reply.readException();
				return new AdInfo(reply.readString());
			} finally {
				reply.recycle();
				data.recycle();
			}
		} finally {
			// Unbinds on success, on timeout and on failure alike, after the parcels have been
			// recycled.
			context.unbindService(connection);
		}
	}
}
