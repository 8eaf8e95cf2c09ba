/*
 * Holds one immutable shell script together with flags that tell AbstractShell what to do after it
 * runs: redirect queries, fetch status, fetch environment. The shorter constructors chain to the
 * six-argument one, with a null label, a timeout of 0 and redirect off. A parameter named
 * updateHosts is stored as fetchShellEnvironment.
 */
package t3.utils.shell;

import app.utils.DateFormatter;

public final class ShellCommand {
   private final String command;
   private final String label;
   private final int timeoutMillis;
   private final boolean redirectQueries;
   private final boolean fetchShellStatus;
   private final boolean fetchShellEnvironment;

   public ShellCommand(String command, boolean fetchShellStatus) {
      this(command, fetchShellStatus, false);
   }

   /**
    * The third argument ends up as fetchShellEnvironment; AbstractShell.initializeShell passes
    * true here.
    */
   public ShellCommand(String command, boolean fetchShellStatus, boolean updateHosts) {
      this(command, 0, false, fetchShellStatus, updateHosts);
   }

   public ShellCommand(String command, int timeoutMillis, boolean redirectQueries, boolean fetchShellStatus, boolean fetchShellEnvironment) {
      this(command, null, timeoutMillis, redirectQueries, fetchShellStatus, fetchShellEnvironment);
   }

   public ShellCommand(String command, String label, int timeoutMillis, boolean redirectQueries, boolean fetchShellStatus, boolean updateHosts) {
      this.command = command;
      this.label = label;
      this.timeoutMillis = timeoutMillis;
      this.redirectQueries = redirectQueries;
      this.fetchShellStatus = fetchShellStatus;
      this.fetchShellEnvironment = updateHosts;
   }

   public String getCommand() {
      return this.command;
   }

   /** Same as {@link #getCommand()}: the script text to run. */
   public String getText() {
      return getCommand();
   }

   public String getLabel() {
      return this.label;
   }

   public int getTimeoutMillis() {
      return this.timeoutMillis;
   }

   public boolean isRedirectQueries() {
      return this.redirectQueries;
   }

   public boolean isFetchShellStatus() {
      return this.fetchShellStatus;
   }

   public boolean isFetchShellEnvironment() {
      return this.fetchShellEnvironment;
   }

   @Override
   public String toString() {
      // Passes the command through DateFormatter.abbreviate with a limit of 512. The label and
      // timeout are not included.
      return "ShellCommand{command='" + DateFormatter.abbreviate(this.command, 512) + "', redirectQueries=" + this.redirectQueries + ", fetchShellStatus=" + this.fetchShellStatus + ", fetchShellEnvironment=" + this.fetchShellEnvironment + "}";
   }
}
