/*
 * Persisted server node, flagged as chain or not, with an optional department whose presence
 * ServerInstance treats as registration.
 */
package resto.replication;

import javax.persistence.*;

@Entity
public class ServerNode {
    @Id
    @GeneratedValue
    private Long id;
    private boolean chainNode;
    private String rmsDepartment;

    /**
     * For JPA loading; the id stays null until the node is saved.
     */
    protected ServerNode() {
    }

    public ServerNode(boolean chainNode, String rmsDepartment) {
        this.chainNode = chainNode;
        this.rmsDepartment = rmsDepartment;
    }

    public boolean isChainNode() {
        return chainNode;
    }

    public String getRmsDepartment() {
        return rmsDepartment;
    }
}
