/*
 * Data holder for a workspace's id, name and list of connections, bound by Jackson with unknown
 * JSON properties ignored.
 */
package app.sharing;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Workspace {

    private String id;

    private String name;

    private List connections;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    /**
     * Returns the stored list itself, which is null until setConnections is called.
     */
    public List getConnections() {
        return connections;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setConnections(List connections) {
        this.connections = connections;
    }

}
