package network;

/**
 * A request as RequestListener is told of it. It holds nothing: no listener reads a member of it.
 */
public class Request {
}
