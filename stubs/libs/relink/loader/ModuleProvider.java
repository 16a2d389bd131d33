/*
 * Stand-in for the native-library loader libs.relink.loader: hands out its client.
 */
package libs.relink.loader;

public final class ModuleProvider {

	public interface ResultListener {
		void success();

		void failure(Throwable error);
	}

	public interface LogListener {
		void log(String message);
	}

	public static ModuleClient getClient(LogListener logger) {
		return new ModuleClient(logger);
	}
}
