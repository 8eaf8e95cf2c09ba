package t3.folders;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.bson.types.ObjectId;
import app.connections.tree.ResourceFolder;
import app.connections.tree.TreeNode;
import t3.utils.gui.icons.IconName;

/**
 * A resource folder that is shared with a team; what lies under it is not local. A folder built
 * with an alias and a path is a local repository that the team shares through its own means.
 */
public class SharedFolder extends ResourceFolder {

	private ObjectId id;

	private String alias;

	private String path;

	protected SharedFolder(TreeNode parent) {
		super(parent);
	}

	public SharedFolder(ObjectId id, String alias, String path) {
		super((TreeNode) null);
		this.id = id;
		this.alias = alias;
		this.path = path;
	}

	/** The folder's id on the team-sharing server; null for a local repository. */
	public ObjectId getId() {
		return id;
	}

	/** The name a local repository is shown under. */
	public String getAlias() {
		return alias;
	}

	/** Creates the local repository's folder when it is missing. */
	public void initialize() {
		try {
			Files.createDirectories(Path.of(path));
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	@Override
	public String getName() {
		return alias;
	}

	@Override
	public IconName getIcon() {
		return IconName.GitSharingFolder;
	}

	@Override
	public boolean isLocal() {
		return false;
	}
}
