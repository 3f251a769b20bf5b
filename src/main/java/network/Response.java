package network;

/**
 * A response as ResponseListener is given it. It holds nothing: no listener reads a member of it.
 */
public class Response {
}
