/*
 * Short-circuit AND over the callables: returns FALSE at the first false result, and TRUE when all
 * are true or the array is empty.
 */
package app.util;

import java.util.concurrent.Callable;

public final class AllCallable implements Callable {
    public final Callable[] callables;

    public AllCallable(Callable[] callables) {
        this.callables = callables;
    }

    @Override
    public final Object call() throws Exception {
        for (Callable callable : callables) {
            if (!(Boolean) callable.call()) {
                return Boolean.FALSE;
            }
        }
        return Boolean.TRUE;
    }
}
