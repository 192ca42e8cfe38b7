// Stand-in for the handwriting library's recognizer base class the app's code was written
// against; own code, written from its callers (none of its members are called).
package unnamed;

/** Base of the handwriting recognizers. */
public abstract class BaseRecognizer {
}
