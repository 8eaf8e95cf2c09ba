/*
 * Adapts ConnectionHandle objects to the generic Labeller hooks. Each override casts its Object
 * argument and delegates to a typed helper, so a label is the handle's name and a group is its
 * UUID.
 */
package app.utils;

import java.util.UUID;

import app.utils.connman.ConnectionHandle;

class ConnectionNameAdapter extends Labeller {

    /**
     * A handle with no UUID falls into DEFAULT_GROUP, so all such handles share one group.
     */
    protected String getUuidString(ConnectionHandle handle) {
        UUID uuid = handle.getUuid();
        return uuid == null ? DEFAULT_GROUP : uuid.toString();
	}

    protected String getLabel(ConnectionHandle bean) {
        return bean.getName();
    }

    protected void setName(ConnectionHandle bean, String name) {
        bean.setName(name);
    }

	@Override
	protected void setLabel(Object item, String name) {
		setName((ConnectionHandle) item, name);
	}

	@Override
	protected String getLabel(Object objectToName) {
        return getLabel((ConnectionHandle) objectToName);
	}

	@Override
	protected String getGroupId(Object objectToName) {
        return getUuidString((ConnectionHandle) objectToName);
	}
}
