// Stand-in for the Adjust SDK's log levels (see com.adjust.sdk.Adjust).
package com.adjust.sdk;

public enum LogLevel {
	VERBOSE, ASSERT
}
