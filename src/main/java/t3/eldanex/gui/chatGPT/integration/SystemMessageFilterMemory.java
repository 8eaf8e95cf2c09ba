/*
 * Wraps another ChatMemory, storing and clearing through it unchanged, while messages() can report
 * a shortened view. When a process-wide static flag is on, messages() returns only the latest
 * system message plus the latest message, if that one is not a system message.
 */
package t3.eldanex.gui.chatGPT.integration;

import dev.langchain4j.data.message.ChatMessage;
import dev.langchain4j.data.message.ChatMessageType;
import dev.langchain4j.data.message.SystemMessage;
import dev.langchain4j.memory.ChatMemory;

import java.util.ArrayList;
import java.util.List;

public class SystemMessageFilterMemory implements ChatMemory {

  private final ChatMemory delegate;
  /**
   * Static, so enableFilter and disableFilter switch the filtering for every instance at once.
   */
  private static boolean filterEnabled = false;

  public SystemMessageFilterMemory(ChatMemory delegate) {
    this.delegate = delegate;
  }

  public static void enableFilter() {
    filterEnabled = true;
  }

  public static void disableFilter() {
    filterEnabled = false;
  }

  @Override
  public Object id() {
    return delegate.id();
  }

  @Override
  public void add(ChatMessage ChatMessage) {
    delegate.add(ChatMessage);
  }

  @Override
  public void add(ChatMessage... messages) {
    ChatMemory.super.add(messages);
  }

  @Override
  public void add(Iterable<ChatMessage> messages) {
    ChatMemory.super.add(messages);
  }

  @Override
  public List<ChatMessage> messages() {
    List<ChatMessage> all = delegate.messages();
    // Example: [S1 system, U1, S2 system, A1, U2] gives [S2, U2]; a list ending in S2 gives only
    // [S2]. An empty list, or a disabled filter, returns the delegate's list itself.
    if (filterEnabled && !all.isEmpty()) {
      List<ChatMessage> filtered = new ArrayList<>();

      // 1. Find the last SystemMessage (if any)
      ChatMessage lastSystem = null;
      for (int i = all.size() - 1; i >= 0; i--) {
        ChatMessage msg = all.get(i);
        if (msg instanceof SystemMessage) {
          lastSystem = msg;
          break;
        }
      }
      if (lastSystem != null) {
        filtered.add(lastSystem);
      }

      // 2. Add the last message overall
      ChatMessage last = all.get(all.size() - 1);
      // When the last message is a system message it is already lastSystem, so it is not added
      // twice.
      if (last.type() != ChatMessageType.SYSTEM) {
        filtered.add(last);
      }

      return filtered;
    }
    return all;
  }

  @Override
  public void clear() {
    delegate.clear();
  }
}
