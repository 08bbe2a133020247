/*
 * Persisted record of one replication attempt from a source node to a target node, with its
 * outcome and creation time. The static constants name its fields for criteria queries.
 */
package resto.replication;

import java.util.Date;

import javax.persistence.*;

import resto.db.hibernate.EntityProperty;

@Entity
public class ReplicationEvent {
    /**
     * Each string must match a field name below, since criteria resolve properties by name.
     */
    public static final EntityProperty IS_SUCCESS = new EntityProperty("success");
    public static final EntityProperty SOURCE_NODE = new EntityProperty("sourceNode");
    public static final EntityProperty TARGET_NODE = new EntityProperty("targetNode");
    public static final EntityProperty DATE = new EntityProperty("date");

    @Id
    @GeneratedValue
    private Long id;
    @ManyToOne
    private ServerNode sourceNode;
    @ManyToOne
    private ServerNode targetNode;
    private boolean success;
    private Date date;

    /**
     * JPA needs this no-argument constructor to load rows.
     */
    protected ReplicationEvent() {
    }

    public ReplicationEvent(ServerNode sourceNode, ServerNode targetNode, boolean success) {
        this.sourceNode = sourceNode;
        this.targetNode = targetNode;
        this.success = success;
        // The time is taken when the object is built, not when it is saved.
        date = new Date();
    }
}
