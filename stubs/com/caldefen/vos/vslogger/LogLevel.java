/*
 * Stand-in for the runtime-security engine's log levels (its Java side ships with the native
 * engine, which this machine lacks). Only the levels the library logs at.
 */
package com.caldefen.vos.vslogger;

public enum LogLevel {
	LOG_LEVEL_INFO,
	LOG_LEVEL_ERROR
}
