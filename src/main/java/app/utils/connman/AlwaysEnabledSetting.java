/*
 * Names which history operations stay always enabled. The enum parses a constant from text,
 * ignoring case, or builds one from two flags, and prints as the bare constant name.
 */
package app.utils.connman;

public enum AlwaysEnabledSetting {
  ALWAYS_ENABLED_FOR_DELETION,
  ALWAYS_ENABLED_FOR_UPDATE,
  ALWAYS_ENABLED_FOR_UPDATE_AND_DELETION,
  NONE;
  
  public static AlwaysEnabledSetting fromString(String value) {
    for (AlwaysEnabledSetting setting : values()) {
      if (setting.name().equalsIgnoreCase(value)) {
        return setting;
      }
    }

    // Null or any text matching no constant ends here, so callers get an unchecked exception
    // rather than a default such as NONE.
    throw new RuntimeException("Not recognized HistorySettingAlwaysEnabledExtension setting: " + value);
  }

  public static AlwaysEnabledSetting fromBooleans(boolean allowUpdate, boolean allowDelete) {
    if (allowDelete && allowUpdate) {
      return ALWAYS_ENABLED_FOR_UPDATE_AND_DELETION;
    }
    else if (allowDelete) {
      return ALWAYS_ENABLED_FOR_DELETION;
    }
    else if (allowUpdate) {
      return ALWAYS_ENABLED_FOR_UPDATE;
    }
    return NONE;
  }
  
  @Override
  public String toString() {
    return name();
  }
}
