package t3.task;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import app.task.Task;
import app.task.ui.AppAction;

/**
 * A reschema task: the collections (units) it reshapes. The reschema engine is not part of this
 * build, so running the task fails with a message saying so; the task's settings are kept and
 * saved like those of any task.
 */
public class ReschemaTask extends Task {

	private List<Unit> units = new ArrayList<>();

	public ReschemaTask(String name) {
		super(name);
	}

	@Override
	public AppAction getType() {
		return AppAction.RESCHEMA;
	}

	public List<Unit> getUnits() {
		return units;
	}

	public void setUnits(List<Unit> units) {
		this.units = units;
	}

	@Override
	protected void execute() throws Exception {
		throw new UnsupportedOperationException("Reschema is not part of this build yet.");
	}

	/**
	 * One collection of a reschema task: its connection, database and name.
	 */
	public static class Unit {

		private UUID connectionId;
		private String databaseName;
		private String collectionName;

		public Unit(UUID connectionId, String databaseName, String collectionName) {
			this.connectionId = connectionId;
			this.databaseName = databaseName;
			this.collectionName = collectionName;
		}

		public UUID getConnectionId() {
			return connectionId;
		}

		public String getDatabaseName() {
			return databaseName;
		}

		public String getCollectionName() {
			return collectionName;
		}
	}
}
