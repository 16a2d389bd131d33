/*
 * Stand-in for the native-library loader libs.relink.loader: the engine here is Java
 * (vkey.android.vos stand-in), so loading a library records its name; success is reported on a
 * fresh thread.
 */
package libs.relink.loader;

import android.content.Context;

import java.util.HashSet;
import java.util.Set;

public class ModuleClient {
	public static final Set<String> loaded = new HashSet<>();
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
		synchronized (loaded) {
			loaded.add(library);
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
