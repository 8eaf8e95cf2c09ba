/*
 * Data holder for one shared item, bound by Jackson with unknown JSON properties ignored. The
 * access level arrives as a string and is mapped onto AccessLevel, and two derived checks classify
 * it.
 */
package app.sharing;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ShareInfo {

    private String id;

    private String name;

    private String link;

    private String owner;

    private AccessLevel accessLevel;

    private long sizeBytes;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getLink() {
        return link;
    }

    public String getOwner() {
        return owner;
    }

    public long getSizeBytes() {
        return sizeBytes;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    public AccessLevel getAccessLevel() {
        return accessLevel;
    }

    /**
     * valueOf is case-sensitive. Example: "VIEW" maps to VIEW, while "view", an unknown name or
     * null falls back to NONE.
     */
    public void setAccessLevel(String accessLevel) {
        try {
            this.accessLevel = AccessLevel.valueOf(accessLevel);
        } catch (IllegalArgumentException | NullPointerException e) {
            this.accessLevel = AccessLevel.NONE;
        }
    }

    public boolean isLimited() {
        // True for VIEW and RESTRICTED, and false for NONE or when the level was never set.
        return accessLevel == AccessLevel.RESTRICTED || accessLevel == AccessLevel.VIEW;
    }

    public boolean isViewOnly() {
        return accessLevel == AccessLevel.VIEW;
    }

    public void setSizeBytes(long sizeBytes) {
        this.sizeBytes = sizeBytes;
    }

}
