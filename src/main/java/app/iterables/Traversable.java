package app.iterables;

import java.util.Iterator;

/**
 * Interface has one method to return an iterator.
 */
public interface Traversable <T> {
    /** Method that needs to be implemented that returns the iterator for the class being implemented */
    Iterator<T> iterator();
}
