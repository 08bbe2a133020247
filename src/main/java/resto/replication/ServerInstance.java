/*
 * Pairs this server's node with its chain node and holds one process-wide current pair in a static
 * field. Registration means the current node has a department.
 */
package resto.replication;

public class ServerInstance {
    /**
     * Null until setCurrent is first called.
     */
    private static ServerInstance current;
    private final ServerNode currentNode, chainNode;

    public ServerInstance(ServerNode currentNode, ServerNode chainNode) {
        this.currentNode = currentNode;
        this.chainNode = chainNode;
    }

    public static ServerInstance getCurrent() {
        return current;
    }

    public static void setCurrent(ServerInstance instance) {
        current = instance;
    }

    public ServerNode getCurrentNode() {
        return currentNode;
    }

    public ServerNode getChainNode() {
        return chainNode;
    }

    public boolean isRegistered() {
        // Only a null department counts as unregistered; an empty string "" counts as registered.
        return currentNode.getRmsDepartment() != null;
    }
}
