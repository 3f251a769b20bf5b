/*
 * Declares no members of its own and only extends BaseContract.
 */
package contracts;

public interface Marker extends BaseContract {
}
