/*
 * Turns the chosen folder into restore tool arguments for BsonRestoreTask. It first decides
 * whether the folder is a single database folder or a dump folder, then adds either a database
 * name or a namespace mapping, and puts the folder path last.
 */
package t3.task;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.task.ui.AppAction;

/**
 * Restores a folder written by mongodump with the restore tool: either the dump folder itself
 * (one sub-folder per database) or the folder of one database, which goes into the destination's
 * database when one is set, otherwise into the database it is named after. A dump folder goes
 * into the destination's database too when one is set. A folder without a dump is refused.
 */
public class BsonFolderImportTask extends BsonRestoreTask {

	private String sourceFolder;

	public BsonFolderImportTask(String name) {
		super(name);
	}

	@Override
	public AppAction getType() {
		return AppAction.BSON_FOLDER_IMPORT;
	}

	public String getSourceFolder() {
		return sourceFolder;
	}

	public void setSourceFolder(String sourceFolder) {
		this.sourceFolder = sourceFolder;
	}

	@Override
	protected List<String> sourceArguments() {
		File folder = isBlank(sourceFolder) ? null : new File(sourceFolder);
		if (folder == null || !folder.isDirectory()) {
			throw new IllegalStateException("No dump folder selected, or it does not exist: " + sourceFolder);
		}
		List<String> args = new ArrayList<>();
		// A folder that holds .bson files directly counts as a database folder, even if it also
		// has sub-folders.
		boolean databaseFolder = holdsDump(folder);
		if (databaseFolder) {
			// For a folder /dumps/shop and a blank destination database, the argument is
			// --db=shop.
			args.add("--db=" + (isBlank(getDestination().getDatabase()) ? folder.getName() : getDestination().getDatabase()));
		} else if (Arrays.stream(folder.listFiles()).noneMatch(f -> f.isDirectory() && holdsDump(f))) {
			throw new IllegalStateException("The folder " + folder + " holds no dump: no .bson files, in it or in a folder of a database");
		} else if (!isBlank(getDestination().getDatabase())) {
			// Every database of the dump goes into the destination's database.
			args.add("--nsFrom=$db$.$collection$");
			args.add("--nsTo=" + getDestination().getDatabase() + ".$collection$");
		}
		// The folder path comes last, after the naming arguments.
		args.add(folder.getPath());
		return args;
	}

	/** True when the folder holds dumped collections (.bson or .bson.gz files). */
	private static boolean holdsDump(File folder) {
		File[] files = folder.listFiles();
		// listFiles returns null when the folder cannot be listed, so such a folder counts as
		// holding no dump.
		return files != null && Arrays.stream(files)
				.anyMatch(f -> f.isFile() && (f.getName().endsWith(".bson") || f.getName().endsWith(".bson.gz")));
	}
}
