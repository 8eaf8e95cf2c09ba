/*
 * Supplies the archive-specific arguments for the restore run of BsonRestoreTask. The file is
 * checked when the arguments are built, and the collections are renamed into the destination's
 * database when one is set.
 */
package t3.task;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import app.task.ui.AppAction;

/**
 * Restores an archive written by {@code mongodump --archive} (plain, or gzipped with the --gzip
 * option) with the restore tool. The collections go into the databases they came from, or into
 * the destination's database when one is set.
 */
public class BsonArchiveImportTask extends BsonRestoreTask {

	private String sourceFile;

	public BsonArchiveImportTask(String name) {
		super(name);
	}

	@Override
	public AppAction getType() {
		return AppAction.BSON_ARCHIVE_IMPORT;
	}

	public String getSourceFile() {
		return sourceFile;
	}

	public void setSourceFile(String sourceFile) {
		this.sourceFile = sourceFile;
	}

	@Override
	protected List<String> sourceArguments() {
		// execute asks for these arguments before anything else, so a missing archive fails before
		// the target is opened or the tool is started.
		if (isBlank(sourceFile) || !Files.isRegularFile(Path.of(sourceFile))) {
			throw new IllegalStateException("No archive selected, or it does not exist: " + sourceFile);
		}
		List<String> args = new ArrayList<>();
		args.add("--archive=" + sourceFile);
		if (!isBlank(getDestination().getDatabase())) {
			// With a destination database of "copy", a collection sales.orders in the archive is
			// restored as copy.orders.
			args.add("--nsFrom=$db$.$coll$");
			args.add("--nsTo=" + getDestination().getDatabase() + ".$coll$");
		}
		return args;
	}
}
