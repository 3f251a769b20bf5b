package contracts;

/**
 * The base that Marker extends. It declares no members: nothing in the program calls one.
 */
public interface BaseContract {
}
