/*
 * Stand-in for the native-library loader the library loads its engine with, which this machine
 * lacks. It hands out a ModuleClient that logs through the given listener.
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
