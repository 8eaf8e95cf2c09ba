package t3.utils.state;

/**
 * The saved state of a documents view; each kind of view names its type.
 */
public abstract class DocTypeProvider extends ComponentState {
}
