/**
 * Adds no members to ForwardingWidget; ComponentHolder builds on it.
 */
public class BaseNode extends ForwardingWidget {
}
