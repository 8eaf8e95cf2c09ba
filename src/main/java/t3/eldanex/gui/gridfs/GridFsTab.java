/*
 * Lists a GridFS bucket's files in a single-selection table and runs every file action as
 * background work, most of them ending in refresh. One query fills both files and the table, so
 * row i shows files.get(i), which selected() relies on. Each action starts from the selection and
 * does nothing without one, matching what getActionState reports. A new bucket handle is made for
 * each operation.
 */
package t3.eldanex.gui.gridfs;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.bson.BsonDocument;
import org.bson.Document;
import org.bson.json.JsonMode;
import org.bson.json.JsonWriterSettings;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;

import com.mongodb.client.gridfs.GridFSBucket;
import com.mongodb.client.gridfs.GridFSBuckets;
import com.mongodb.client.gridfs.model.GridFSFile;

import app.eldanex.gui.AppWindow;
import app.utils.connman.Connection2;
import app.utils.gui.dialogs.MessageBoxes;
import t3.eldanex.gui.server.ServerTab;

/**
 * The files of a GridFS bucket: listed with name, size, upload date and id; files are added from
 * disk, saved to disk, viewed as text, renamed, given new metadata and deleted. The main menu's
 * GridFS file items act on this tab when it is the active one.
 */
public class GridFsTab extends ServerTab implements GridFsActionsProvider {

	private final String bucketName;
	final Table table;
	/**
	 * Replaced whole on each refresh together with the table rows, so its positions stay in step
	 * with the rows.
	 */
	List<GridFSFile> files = new ArrayList<>();

	GridFsTab(Composite parent, Connection2 connection, String database, String bucketName) {
		super(parent, connection, database);
		this.bucketName = bucketName;
		table = createTable(body, SWT.SINGLE, "Filename", "Size", "Upload Date", "Id");
		// Double-click or Enter on a row opens the file viewer.
		table.addListener(SWT.DefaultSelection, e -> viewFile());
		addButton("Add File...", this::addFile);
		addButton("Save File...", this::saveFile);
		addButton("View File", this::viewFile);
		addButton("Delete File", this::removeFile);
		addButton("Refresh", this::refresh);
		refresh();
	}

	/** Opens the files of a bucket in a new tab. */
	public static GridFsTab open(AppWindow window, Connection2 connection, String database, String bucket) {
		// A one-element array lets the factory lambda hand back the tab it builds; tab[0] stays
		// null if openTab does not call the factory before it returns.
		GridFsTab[] tab = new GridFsTab[1];
		// Tab title: for example, database "shop" and bucket "fs" give "shop.fs - GridFS".
		window.openTab(database + "." + bucket + " - GridFS", folder -> tab[0] = new GridFsTab(folder, connection, database, bucket));
		return tab[0];
	}

	private GridFSBucket bucket() {
		return GridFSBuckets.create(connection.getMongoDatabase(database), bucketName);
	}

	@Override
	public void refresh() {
		// The first function queries every file entry in the background; the second receives the
		// list.
		runInBackground("Reading files", () -> bucket().find().into(new ArrayList<>()), list -> {
			files = list;
			List<String[]> rows = new ArrayList<>();
			for (GridFSFile file : list) {
				// The id is wrapped in a document, written as JSON and parsed back, so the column
				// shows its Java value, for example an ObjectId as its hex string.
				rows.add(new String[] { file.getFilename(), String.valueOf(file.getLength()), String.valueOf(file.getUploadDate()),
						String.valueOf(Document.parse(new BsonDocument("_id", file.getId()).toJson()).get("_id")) });
			}
			fill(table, rows);
			setStatus(list.size() + " file(s)");
		});
	}

	private GridFSFile selected() {
		int index = table.getSelectionIndex();
		// Null when no row is selected (index -1) or when the table has more rows than the stored
		// list.
		return index < 0 || index >= files.size() ? null : files.get(index);
	}

	@Override
	public GridFsActionState getActionState() {
		GridFsActionState state = new GridFsActionState();
		// Every action except adding needs a selected file; adding is always offered.
		boolean one = selected() != null;
		state.canViewFile = one;
		state.canRenameFile = one;
		state.canEditMetaData = one;
		state.canSaveFile = one;
		state.canRemoveFile = one;
		state.canAddFile = true;
		return state;
	}

	@Override
	public void addFile() {
		FileDialog dialog = new FileDialog(getShell(), SWT.OPEN);
		dialog.setText("Add File");
		String path = dialog.open();
		if (path != null) {
			upload(Path.of(path));
		}
	}

	/** Uploads a file from disk into the bucket under its file name. */
	public void upload(Path path) {
		// The file is stored under its bare file name without the folder; on success the list is
		// read again so the new entry appears.
		runInBackground("Uploading " + path.getFileName(), () -> {
			try (InputStream in = Files.newInputStream(path)) {
				return bucket().uploadFromStream(path.getFileName().toString(), in);
			} catch (IOException e) {
				// The IOException becomes an unchecked exception, with the original as its cause,
				// so it can leave the lambda.
				throw new IllegalStateException(e.getMessage(), e);
			}
		}, id -> refresh());
	}

	@Override
	public void saveFile() {
		GridFSFile file = selected();
		if (file == null) {
			return;
		}
		FileDialog dialog = new FileDialog(getShell(), SWT.SAVE);
		dialog.setText("Save File to Disk");
		dialog.setFileName(file.getFilename());
		// Makes the dialog ask for confirmation when the chosen file already exists.
		dialog.setOverwrite(true);
		String path = dialog.open();
		if (path != null) {
			download(file, Path.of(path));
		}
	}

	/** Writes a file of the bucket to disk. */
	public void download(GridFSFile file, Path target) {
		runInBackground("Saving " + file.getFilename(), () -> {
			// Files.newOutputStream with no options creates the file or truncates an existing one,
			// and the stream is closed even if the download fails.
			try (OutputStream out = Files.newOutputStream(target)) {
				bucket().downloadToStream(file.getId(), out);
				return target;
			} catch (IOException e) {
				throw new IllegalStateException(e.getMessage(), e);
			}
		}, saved -> setStatus("Saved " + file.getFilename() + " to " + saved));
	}

	@Override
	public void viewFile() {
		GridFSFile file = selected();
		if (file == null) {
			return;
		}
		runInBackground("Reading " + file.getFilename(), () -> {
			java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
			bucket().downloadToStream(file.getId(), out);
			// Decoded as UTF-8; bytes that are not valid UTF-8 are replaced, so binary files show
			// as garbled text.
			return out.toString(StandardCharsets.UTF_8);
		}, content -> {
			// A separate non-modal window owned by the tab's shell; each view opens a new one.
			Shell viewer = new Shell(getShell(), SWT.SHELL_TRIM);
			viewer.setText(file.getFilename());
			viewer.setLayout(new FillLayout());
			Text text = new Text(viewer, SWT.MULTI | SWT.READ_ONLY | SWT.V_SCROLL | SWT.H_SCROLL);
			text.setText(content);
			viewer.setSize(700, 500);
			viewer.open();
		});
	}

	@Override
	public void renameFile() {
		GridFSFile file = selected();
		if (file == null) {
			return;
		}
		InputDialog dialog = new InputDialog(getShell(), "Rename File", "New file name:", file.getFilename(),
				text -> text.isBlank() ? "Enter a name" : null);
		if (dialog.open() == Window.OK) {
			runInBackground("Renaming " + file.getFilename(), () -> {
				// Renames by id; the dialog keeps its value after it closes, so it can be read
				// here.
				bucket().rename(file.getId(), dialog.getValue());
				return null;
			}, done -> refresh());
		}
	}

	@Override
	public void editMetaData() {
		GridFSFile file = selected();
		if (file == null) {
			return;
		}
		// A file without metadata starts from an empty document.
		Document metadata = file.getMetadata() == null ? new Document() : file.getMetadata();
		InputDialog dialog = new InputDialog(getShell(), "Edit File Metadata", "Metadata (JSON):",
				metadata.toJson(JsonWriterSettings.builder().outputMode(JsonMode.SHELL).build()), text -> {
			try {
				Document.parse(text);
				return null;
			} catch (RuntimeException e) {
				return e.getMessage();
			}
		});
		if (dialog.open() == Window.OK) {
			// Writes directly to the bucket's files collection (for example, bucket "fs" gives
			// "fs.files") and replaces the whole metadata field with the parsed document instead
			// of merging keys.
			runInBackground("Saving metadata", () -> connection.getMongoDatabase(database).getCollection(bucketName + ".files")
					.updateOne(new Document("_id", file.getId()), new Document("$set", new Document("metadata", Document.parse(dialog.getValue())))),
					done -> refresh());
		}
	}

	@Override
	public void removeFile() {
		GridFSFile file = selected();
		// Deletes only after the user confirms; with no selection the question is never asked.
		if (file != null && MessageBoxes.askYesNo(getShell(), "Delete File", "Delete \"" + file.getFilename() + "\" from the bucket?")) {
			delete(file);
		}
	}

	/** Deletes a file (its entry and its chunks) from the bucket. */
	public void delete(GridFSFile file) {
		runInBackground("Deleting " + file.getFilename(), () -> {
			bucket().delete(file.getId());
			return null;
		}, done -> refresh());
	}
}
