package t3.sharing;

/**
 * What the names of resources copied into a shared folder must be unique within: their kind.
 */
public record ResourceKey(ShareType type) {
}
