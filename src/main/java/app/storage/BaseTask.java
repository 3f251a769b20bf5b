/*
 * Abstract Runnable base with no members of its own; subclasses supply run().
 */
package app.storage;

public abstract class BaseTask implements Runnable {
    
}
