/*
 * Keeps one ChatMemory per conversation id for the whole process, so a rebuilt chat service can
 * reuse the history stored under that id. A blank id gets a new memory that is not stored, and
 * evict or remove drops a stored one.
 */
package t3.eldanex.gui.chatGPT.integration;

import dev.langchain4j.memory.ChatMemory;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.function.Supplier;

public final class ChatMemoryRegistry {

    private static final ConcurrentMap<String, ChatMemory> instances = new ConcurrentHashMap<>();

    private ChatMemoryRegistry() {
    }

    @SuppressWarnings("unchecked")
    public static ChatMemory getOrCreate(String id, Supplier<?> factory) {
        // A null or blank id can't be looked up later, so the factory result is returned without
        // being stored.
        if (id == null || id.isBlank()) {
            return (ChatMemory) factory.get();
        }
        // computeIfAbsent runs the factory at most once per id, so concurrent callers with the
        // same id get the same instance.
        return instances.computeIfAbsent(id, ignored -> (ChatMemory) factory.get());
    }

    public static void evict(String id) {
        if (id == null || id.isBlank()) {
            return;
        }
        instances.remove(id);
    }

    /** Same as {@link #evict(String)}: forgets the conversation's memory. */
    public static void remove(String id) {
        evict(id);
    }
}
