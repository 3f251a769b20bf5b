/*
 * Subclass of BaseMeasurer that only passes the CartItem to its parent.
 */
package app.layout;

public final class ConstraintMeasurer extends BaseMeasurer {

    public ConstraintMeasurer(CartItem cartItem) {
        super(cartItem);
    }
}
