/*
 * Declares one callback method that takes no arguments and returns nothing, so callers can pass a
 * lambda.
 */
package app.client.shell.mobile.core;

public interface PauseCallback
{
	void invoke();
}
