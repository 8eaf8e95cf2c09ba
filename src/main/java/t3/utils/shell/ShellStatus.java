/*
 * Holds an immutable snapshot of a shell's reported connection: the status flag, host, database,
 * user, prompt and read preference settings. The methods isConnected, getDatabaseName and
 * getUserName only delegate to other getters. Equality covers all eight fields, while hashing
 * covers a subset, as described at hashCode.
 */
package t3.utils.shell;

import app.utils.connman.ReadPreferenceMode;

public class ShellStatus {

    /**
     * This field has no getter and is read only by toString, equals and hashCode, so statuses with
     * different ids never compare equal.
     */
    private final int shellId;
    private final boolean statusOk;
    private final String host;
    private final String db;
    private final String user;
    private final ReadPreferenceMode readPrefMode;
    private final String readPrefTagSets;
    private final String prompt;

    /**
     * Mind the argument order: prompt comes before the read preference mode and tag sets, which
     * differs from the order the fields are declared in.
     */
    public ShellStatus(int shellId, boolean statusOK, String host, String db, String user, String prompt, ReadPreferenceMode readPrefMode, String readPrefTagSets)
    {
        this.shellId = shellId;
        this.statusOk = statusOK;
        this.host = host;
        this.db = db;
        this.user = user;
        this.prompt = prompt;
        this.readPrefMode = readPrefMode;
        this.readPrefTagSets = readPrefTagSets;
    }

    public boolean isStatusOk() {
        return statusOk;
    }

    public String getDb() {
        return db;
    }

    /** Same as {@link #isStatusOk()}: the shell reported a working connection. */
    public boolean isConnected() {
        return isStatusOk();
    }

    /** Same as {@link #getDb()}. */
    public String getDatabaseName() {
        return getDb();
    }

    /** Same as {@link #getUser()}. */
    public String getUserName() {
        return getUser();
    }

    public String getHost() {
        return host;
    }

    public String getUser() {
        return user;
    }

    public String getPrompt() { return prompt; }

    public ReadPreferenceMode getReadPrefMode() {
        return readPrefMode;
    }

    public String getReadPrefTagSets() {
        return readPrefTagSets;
    }

    @Override
    public String toString() {
        // A null field prints as 'null' inside the quotes.
        return "ShellStatus{" +
                "shellId=" + shellId +
                ", statusOk=" + statusOk +
                ", host='" + host + '\'' +
                ", db='" + db + '\'' +
                ", user='" + user + '\'' +
                ", prompt='" + prompt + '\'' +
                ", readPrefMode='" + readPrefMode + '\'' +
                ", readPrefTagSets='" + readPrefTagSets + '\'' +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Comparing getClass rather than using instanceof means a subclass instance never equals a
        // plain ShellStatus, which keeps equals symmetric.
        if (o == null || getClass() != o.getClass()) return false;

        ShellStatus that = (ShellStatus) o;

        if (shellId != that.shellId) return false;
        if (statusOk != that.statusOk) return false;
        if (host != null ? !host.equals(that.host) : that.host != null) return false;
        if (db != null ? !db.equals(that.db) : that.db != null) return false;
        if (user != null ? !user.equals(that.user) : that.user != null) return false;
        if (readPrefMode != null ? !readPrefMode.equals(that.readPrefMode) : that.readPrefMode != null) return false;
        if (readPrefTagSets != null ? !readPrefTagSets.equals(that.readPrefTagSets) : that.readPrefTagSets != null)
            return false;
        return prompt != null ? prompt.equals(that.prompt) : that.prompt == null;

    }

    @Override
    public int hashCode() {
        // The hash starts from shellId and folds in each further field with multiplier 31, where
        // null adds 0. The read preference fields are left out, so statuses that differ only in
        // read preference collide, yet the equals/hashCode contract still holds.
        int result = shellId;
        result = 31 * result + (statusOk ? 1 : 0);
        result = 31 * result + (host != null ? host.hashCode() : 0);
        result = 31 * result + (db != null ? db.hashCode() : 0);
        result = 31 * result + (user != null ? user.hashCode() : 0);
        result = 31 * result + (prompt != null ? prompt.hashCode() : 0);
        return result;
    }
}
