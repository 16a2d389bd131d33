/*
 * Stand-in for the log levels of the native engine's logger (com.caldefen.vos.vslogger).
 */
package com.caldefen.vos.vslogger;

public enum LogLevel {
	LOG_LEVEL_INFO,
	LOG_LEVEL_WARN,
	LOG_LEVEL_ERROR
}
