/*
 * Stand-in for the native-library loader's client. There is no native library on this machine,
 * so loading one records its name as loaded; a start with a listener reports on a fresh thread.
 */
package libs.relink.loader;

import android.content.Context;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public class ModuleClient {
	public static final Set<String> loaded = new CopyOnWriteArraySet<>();
	public final ModuleProvider.LogListener logger;
	public boolean initialized;

	public ModuleClient(ModuleProvider.LogListener logger) {
		this.logger = logger;
	}

	public ModuleClient init() {
		initialized = true;
		return this;
	}

	public void start(Context context, String name) {
		if (context == null || name == null || name.isEmpty()) {
			throw new IllegalArgumentException("no library to load");
		}
		if (loaded.add(name) && logger != null) {
			logger.log("loaded " + name);
		}
	}

	public void start(final Context context, final String name, final ModuleProvider.ResultListener listener) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					start(context, name);
				} catch (Throwable error) {
					listener.failure(error);
					return;
				}
				listener.success();
			}
		}).start();
	}
}
