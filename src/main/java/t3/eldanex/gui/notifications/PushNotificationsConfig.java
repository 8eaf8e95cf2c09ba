/*
 * Resolves the push notification service's base address once, when the enum singleton is first
 * used. The value comes from the api_url key of a bundled properties resource, falls back to the
 * ExternalLinks default, and gives way to a non-blank system property.
 */
package t3.eldanex.gui.notifications;

import com.google.common.io.CharSource;
import com.google.common.io.Resources;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;

import app.utils.ExternalLinks;

public enum PushNotificationsConfig
{
	INSTANCE;

	/** System property that overrides the notification server's address ({@code api_url}). */
	public static final String API_URL_PROPERTY = "mongoclient.notifications.url";

	private final String apiUrl;

	private PushNotificationsConfig() {
		try {
			//Push notifications
			String pushApiUrl = fromFileOrDefault("api_url", ExternalLinks.DEFAULT.getApiUrl());
			// A run can point the service elsewhere (e.g. a local stand-in) with this property.
			this.apiUrl = StringUtils.defaultIfBlank(System.getProperty(API_URL_PROPERTY), pushApiUrl);
		} catch (IOException e) {
			// Enum constructors cannot throw checked exceptions, so a failed read is rethrown
			// unchecked, which fails initialisation of INSTANCE on first access.
			throw new RuntimeException(e);
		}
	}

	private String fromFileOrDefault(String property, String defaultValue)
	throws IOException
	{
		return (String) ObjectUtils.defaultIfNull(getPropertyFromFile(property), defaultValue);
	}

	private String getPropertyFromFile(String property) throws IOException {
		Properties props = loadProperties("t3/pushnotifications/push_notifications.properties");
		// A missing or blank value becomes null, so the default is used instead.
		return StringUtils.stripToNull(props.getProperty(property));
	}

	//Push notifications

	public String getPushNotificationsApiUrl() {
		// Drops one trailing slash so callers can append "/notifications": "base/" becomes "base",
		// while "base//" keeps one slash.
		return StringUtils.removeEnd(this.apiUrl, "/");
	}

	private static Properties loadProperties(String resource)
	throws IOException
	{
		CharSource cs = Resources.asCharSource(Resources.getResource(resource), StandardCharsets.UTF_8);
		Properties props = new Properties();
		try (Reader reader = cs.openStream()) {
			props.load(reader);
		}
		return props;
	}
}
