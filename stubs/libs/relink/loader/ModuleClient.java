/*
 * Stand-in for the native-library loader libs.relink.loader: the engine here is Java
 * (vkey.android.vos stand-in), so loading a library only logs its name; success is reported on a
 * fresh thread.
 */
package libs.relink.loader;

import android.content.Context;

public class ModuleClient {
	private final ModuleProvider.LogListener logger;

	public ModuleClient(ModuleProvider.LogListener logger) {
		this.logger = logger;
	}

	/** Nothing to prepare: the engine is Java here. */
	public void init() {
	}

	public void start(Context context, String library) {
		if (library == null || library.isEmpty()) {
			throw new UnsatisfiedLinkError("no library name");
		}
		if (logger != null) {
			logger.log("loaded " + library);
		}
	}

	public void start(final Context context, final String library, final ModuleProvider.ResultListener listener) {
		new Thread(new Runnable() {
			public void run() {
				try {
					start(context, library);
				} catch (Throwable error) {
					listener.failure(error);
					return;
				}
				listener.success();
			}
		}).start();
	}
}
