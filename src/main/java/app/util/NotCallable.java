/*
 * Negates the wrapped callable's Boolean result; a null or non-Boolean result throws while
 * unboxing or casting.
 */
package app.util;

import java.util.concurrent.Callable;

public final class NotCallable implements Callable {
    public final Callable callable;

    public NotCallable(Callable callable) {
        this.callable = callable;
    }

    @Override
    public final Object call() throws Exception {
        return !(Boolean) callable.call();
    }
}
