package unnamed;

/** Holds one value of type {@code T}, as a style sheet's property values are handed on. */
public class ValueHolder<T> {}
