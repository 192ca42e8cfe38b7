package unnamed;

/** Tracks the latency of one kind of operation for {@code ILatencyMetrics}. */
public class LatencyTracker {}
