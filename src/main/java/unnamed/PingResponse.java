package unnamed;

/** An app's ping answer in an Omaha response. */
public class PingResponse {}
