/* Stand-in for the DevToDev SDK's LogLevel. */
package com.devtodev.core.utils.log;

public enum LogLevel {
    Verbose
}
