package unnamed;

/**
 * Three progress counters saved and restored with the account record (DailyRewardState).
 */
final class ProgressCounters {
    static int first;
    static int second;
    static int third;
}
