/*
 * Gathers diagnostics for support and writes them to a text file the user picks. generateReport
 * resolves the preferences and the server URL on the caller's thread, then builds the report with
 * buildReport in a background task while the shell shows a busy cursor. It rethrows any failure of
 * that task and only then opens the save dialog. buildReport appends the environment lines and
 * picks the proxy to test. It then tries a name lookup, a raw socket connection and a
 * licence-server check in turn, recording each outcome as a line instead of failing.
 */
package t3.utils.gui.proxy;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.Proxy;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Shell;
import org.pmw.tinylog.Logger;

import app.utils.FeatureFlags2;
import app.utils.gui.dialogs.MessageBoxes;
import t3.common.license.server.LicenseServerClient;
import t3.utils.store.AppPreferences;
import t3.utils.store.ProxySettings;

/**
 * Builds a plain-text connectivity report for technical support (program and system versions,
 * proxy settings, and how far a connection to the licence server gets: name lookup, connection,
 * answer) and saves it to a file the user picks.
 */
public final class ConnectivityReport {

	/**
	 * Applied in milliseconds to both the socket connection and the licence-server check, so each
	 * of those steps can take up to ten seconds.
	 */
	private static final int TIMEOUT_MILLIS = 10_000;

	private ConnectivityReport() {
	}

	/** Same as {@link #generateReport(Shell, AppPreferences)}. */
	public static void generate(Shell shell, AppPreferences preferences)
			throws MalformedURLException, ExecutionException, InterruptedException {
		generateReport(shell, preferences);
	}

	/**
	 * Runs the checks (the shell shows a busy cursor meanwhile), then asks where to save the
	 * report and writes it.
	 *
	 * @param preferences where the proxy settings are read; null for the current preferences
	 * @throws MalformedURLException when the licence server address is not a valid URL
	 */
	public static void generateReport(Shell shell, AppPreferences preferences)
			throws MalformedURLException, ExecutionException, InterruptedException {
		AppPreferences prefs = preferences != null ? preferences : AppPreferences.getInstance();
		// Converted before the task starts, so an invalid server address throws here and neither a
		// report nor a dialog follows.
		URL server = LicenseServerClient.serverAddress().toURL();
		CompletableFuture<String> future = CompletableFuture.supplyAsync(() -> buildReport(prefs, server));
		// One-element arrays let the lambda below hand back its result and its failure, since a
		// lambda can only capture effectively final locals.
		String[] report = new String[1];
		Exception[] failure = new Exception[1];
		// showWhile runs the lambda on this thread with a busy cursor and returns when it ends,
		// which is when the report is done or has failed.
		BusyIndicator.showWhile(shell.getDisplay(), () -> {
			try {
				report[0] = future.get();
			} catch (InterruptedException | ExecutionException e) {
				failure[0] = e;
			}
		});
		// Checked exceptions cannot leave the Runnable, so they are rethrown here; an
		// ExecutionException wraps whatever buildReport threw.
		if (failure[0] instanceof InterruptedException) {
			throw (InterruptedException) failure[0];
		}
		if (failure[0] instanceof ExecutionException) {
			throw (ExecutionException) failure[0];
		}
		save(shell, report[0]);
	}

	private static void save(Shell shell, String report) {
		FileDialog dialog = new FileDialog(shell, SWT.SAVE);
		dialog.setText("Save connectivity report");
		dialog.setFilterExtensions(new String[] {"*.txt", "*.*"});
		dialog.setFileName("connectivity-report.txt");
		dialog.setOverwrite(true);
		String file = dialog.open();
		// Null means the user cancelled; nothing is written and no message is shown.
		if (file == null) {
			return;
		}
		try {
			Files.writeString(Path.of(file), report, StandardCharsets.UTF_8);
			MessageBoxes.showInfo(shell, "Connectivity report",
					"The report was saved to\n" + file + "\n\nPlease attach it to your support request.");
		} catch (IOException e) {
			Logger.error(e, "Cannot save the connectivity report");
			// Write failures are logged and shown to the user, not thrown, so the caller never
			// learns whether the file was saved.
			MessageBoxes.showError(shell, "Connectivity report", "The report could not be saved: " + e.getMessage());
		}
	}

	static String buildReport(AppPreferences prefs, URL server) {
		StringBuilder out = new StringBuilder();
		out.append("Connectivity report\n");
		out.append("Created: ").append(ZonedDateTime.now().format(DateTimeFormatter.ISO_OFFSET_DATE_TIME)).append('\n');
		out.append("Program: ").append(FeatureFlags2.getProductName()).append(' ').append(FeatureFlags2.getVersion()).append('\n');
		out.append("Java: ").append(System.getProperty("java.version")).append(" (").append(System.getProperty("java.vendor")).append(")\n");
		out.append("System: ").append(System.getProperty("os.name")).append(' ').append(System.getProperty("os.version"))
				.append(" (").append(System.getProperty("os.arch")).append(")\n\n");

		ProxySettings proxies = prefs.getProxySettings();
		Proxy proxy = Proxy.NO_PROXY;
		// A separate licence-server proxy takes precedence over the general proxy; with neither,
		// the connection goes direct.
		if (proxies.isDifferentLicenseProxy()) {
			proxy = proxies.getLicenseProxy().toProxy();
			out.append("Licence server proxy: ").append(describe(proxy)).append('\n');
		} else if (proxies.isProxyEnabled()) {
			proxy = proxies.getProxy();
			out.append("Proxy: ").append(describe(proxy)).append('\n');
		} else {
			out.append("Proxy: none\n");
		}

		out.append("\nLicence server: ").append(server).append('\n');
		String host = server.getHost();
		int port = server.getPort() > 0 ? server.getPort() : server.getDefaultPort();
		// The local name lookup applies only to direct connections; through a proxy, the proxy
		// resolves the host name.
		if (proxy.type() == Proxy.Type.DIRECT) {
			try {
				InetAddress[] addresses = InetAddress.getAllByName(host);
				out.append("Name lookup: ");
				for (int i = 0; i < addresses.length; i++) {
					out.append(i > 0 ? ", " : "").append(addresses[i].getHostAddress());
				}
				out.append('\n');
			} catch (IOException e) {
				out.append("Name lookup: failed (").append(e).append(")\n");
			}
		}
		long start = System.nanoTime();
		try (Socket socket = new Socket(proxy)) {
			// Through a proxy the address is left unresolved, so the proxy receives the host name
			// rather than the result of a local lookup.
			socket.connect(proxy.type() == Proxy.Type.DIRECT ? new InetSocketAddress(host, port)
					: InetSocketAddress.createUnresolved(host, port), TIMEOUT_MILLIS);
			out.append("Connection: opened in ").append(millisSince(start)).append(" ms\n");
		} catch (IOException | IllegalArgumentException e) {
			out.append("Connection: failed after ").append(millisSince(start)).append(" ms (").append(e).append(")\n");
		}
		start = System.nanoTime();
		try {
			// A separate check through the licence client; any exception it throws is recorded as
			// a failed line, never passed on.
			new LicenseServerClient().checkConnection(TIMEOUT_MILLIS);
			out.append("Licence server answer: OK in ").append(millisSince(start)).append(" ms\n");
		} catch (Exception e) {
			out.append("Licence server answer: failed after ").append(millisSince(start)).append(" ms (").append(e).append(")\n");
		}
		return out.toString();
	}

	private static String describe(Proxy proxy) {
		return proxy.type() == Proxy.Type.DIRECT ? "none" : proxy.type() + " " + proxy.address();
	}

	private static long millisSince(long start) {
		// Truncates to whole milliseconds: 2_999_999 ns gives 2.
		return (System.nanoTime() - start) / 1_000_000;
	}
}
