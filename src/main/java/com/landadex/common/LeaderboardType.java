/*
 * Enumerates two leaderboard kinds as constants, with no data or behavior of their own.
 */
package com.landadex.common;

public enum LeaderboardType {
    ALL_TIME,
    TOP_10
}
