/*
 * Represents one replica-set member as a tree node under a ConnectionNode, which serves as both
 * its owner and its parent. The connection and database come from the owner. The member's colour
 * is stored in the connection's preferences under a key built from host and port, and the tooltip
 * shows the member's status. Equality and hashing both use owner and member, so two nodes for the
 * same member under the same owner are equal.
 */
package t3.utils.tree;

import java.util.Objects;
import java.util.function.Consumer;

import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.graphics.Color;

import app.utils.ExceptionMapper;
import app.utils.connman.Connection2;
import app.utils.connman.ConnectionInfo;
import t3.utils.connman.replica.MemberStatus;
import t3.utils.connman.model.ReplicaAuth;

public class ReplicaSetNode extends TreeNode implements Comparable {

    ConnectionNode ownerDatabase;
    ReplicaAuth member;

    public ReplicaSetNode(ReplicaAuth member, ConnectionNode ownerDatabase) {
        this.member = member;
        this.ownerDatabase = ownerDatabase;
    }

    /**
     * Delegates to the member's status object as it stands at the time of the call.
     */
    public boolean isPrimary() {
        return getMember().getStatus().isPrimaryState();

    }

    @Override
    public Connection2 getConnection() {
        return ownerDatabase.getConnection();
    }

    @Override
    public Database getDatabase() {
        return ownerDatabase.getDatabase();
    }

    public ConnectionNode getOwnerDatabase() {
        return ownerDatabase;
    }

    @Override
    public String getName() {
        return member.toString();
    }

    public ReplicaAuth getMember() {
        return member;
    }

    public ConnectionInfo getReplicaSetInfo() {
        return getConnection().getConnectionInfo();
    }

    @Override
    public Color getColor() {
        // The key is the host string followed directly by the port with no separator; for example,
        // host "db1" and port 27017 give "db127017". setColor writes under the same key, so the
        // two must stay in step.
        return getConnection().getPreferences().getColorValue("$'replica set colors", member.getHost() + member.getPort());
    }

    @Override
    public void setColor(Color color) {
        getConnection().getPreferences().putColor(color, "$'replica set colors", member.getHost() + member.getPort());
    }

    @Override
    public boolean hasTooltip() {
        return true;
    }

    @Override
    public void populateTooltip(Consumer onInfoDisplay, boolean manuallyTriggered) {
        MemberStatus status = getMember().getStatus();
        // Joins the title and the mapped details with a newline and trims the result, so details
        // that map to empty text leave just the title.
        onInfoDisplay.accept(new StyledString(String.format("%s\n%s", status.title, ExceptionMapper.toText(status.details)).trim()));
    }

    @Override
    public int compareTo(Object o) {
        // Any object that is not a ReplicaSetNode compares as 0; otherwise the order follows the
        // members' own compareTo.
        if (!(o instanceof ReplicaSetNode)) {
            return 0;
        }
        return member.compareTo(((ReplicaSetNode) o).getMember());
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ReplicaSetNode)) {
            return false;
        }

        final ReplicaSetNode b = (ReplicaSetNode) obj;
        return Objects.equals(ownerDatabase, b.ownerDatabase)
                && Objects.equals(member, b.member);
    }

    @Override
    public int hashCode() {
        return Objects.hash(ownerDatabase, member);
    }

    @Override
    public TreeNode getParent() {
        // Returning the owner here is what lets ConnectionLabelProvider and the content provider's
        // getParent walk upward from a member.
        return getOwnerDatabase();
    }
}
