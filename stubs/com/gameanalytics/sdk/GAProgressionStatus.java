/* Stand-in for the GameAnalytics SDK's GAProgressionStatus. */
package com.gameanalytics.sdk;

public enum GAProgressionStatus {
    Start, Complete
}
