package unnamed;

/** An event handed to a log tracker. */
public class LogEvent {}
