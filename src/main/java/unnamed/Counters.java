package unnamed;

/** The events a log tracker has counted. */
public class Counters {}
