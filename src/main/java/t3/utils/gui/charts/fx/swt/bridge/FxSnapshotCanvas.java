/*
 * SWT canvas that paints still images of a JavaFX scene. The constructor starts JavaFX once per
 * process. setScene and every resize call render, which reads the size on the SWT thread, builds
 * the snapshot on the JavaFX thread and posts the pixel data back to the SWT thread. There show
 * swaps in a new Image and repaints. The image belongs to the SWT thread and is disposed when it
 * is replaced or when the canvas is disposed.
 */
package t3.utils.gui.charts.fx.swt.bridge;

import javafx.application.Platform;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.SnapshotParameters;
import javafx.scene.image.PixelFormat;
import javafx.scene.image.WritableImage;
import javafx.scene.layout.Region;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.PaletteData;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.pmw.tinylog.Logger;

/**
 * Shows a JavaFX scene in SWT. The scene is not live: its root is laid out at the canvas size,
 * rendered into an image on the JavaFX thread (a snapshot) and that image is painted. The
 * snapshot is taken again when the canvas is resized or another scene is set. Creating the first
 * canvas starts the JavaFX runtime.
 */
public class FxSnapshotCanvas extends Canvas {

	/**
	 * Shared by every canvas and written only inside the synchronized startFx.
	 */
	private static volatile boolean fxStarted;

	/**
	 * Volatile because setScene may run on any thread while render reads the scene on the SWT
	 * thread.
	 */
	private volatile Scene scene;
	private Image image;

	public FxSnapshotCanvas(Composite parent, int style) {
		super(parent, style | SWT.DOUBLE_BUFFERED);
		try {
			startFx();
		} catch (RuntimeException e) {
			// A canvas that cannot show anything is disposed, which removes it from its parent,
			// before the failure is passed on.
			dispose();
			throw e;
		}
		addPaintListener(e -> {
			if (image != null && !image.isDisposed()) {
				e.gc.drawImage(image, 0, 0);
			}
		});
		// Each resize takes a new snapshot at the new size, and the old image is painted until the
		// new one arrives.
		addListener(SWT.Resize, e -> render());
		addDisposeListener(e -> {
			if (image != null && !image.isDisposed()) {
				image.dispose();
			}
		});
	}

	/**
	 * Starts the JavaFX runtime once per process and keeps it running when no JavaFX window is
	 * open.
	 */
	private static synchronized void startFx() {
		if (fxStarted) {
			return;
		}
		// JavaFX runs its events on the SWT UI thread (the thread creating the first canvas), as
		// the JavaFX-in-SWT embedding does; a second GTK event loop in another thread would fight
		// SWT's for the display.
		if (System.getProperty("javafx.embed.isEventThread") == null) {
			// Only set when absent, so a value given elsewhere is left as it is.
			System.setProperty("javafx.embed.isEventThread", "true");
		}
		try {
			// Nothing runs at startup; the call only brings the runtime up.
			Platform.startup(() -> {
			});
		} catch (IllegalStateException alreadyStarted) {
			// started elsewhere; fine
		} catch (Throwable e) {
			// Any other failure, errors included, becomes an IllegalStateException, which the
			// constructor catches as a RuntimeException.
			throw new IllegalStateException("JavaFX cannot start: " + e.getMessage(), e);
		}
		// Without this, closing the last JavaFX window would stop the runtime, and later snapshots
		// queued with runLater would never run.
		Platform.setImplicitExit(false);
		// Starting on GTK, JavaFX takes over GDK's event handler from SWT's display, after which
		// SWT no longer sees mouse events as its popup menus need them (right-click menus stop
		// opening until the program ends). The snapshots need no JavaFX window events, so the
		// handler goes back to the display's own.
		Display display = Display.getCurrent();
		if (display != null && "gtk".equals(SWT.getPlatform())) {
			try {
				java.lang.reflect.Field eventProc = Display.class.getDeclaredField("eventProc");
				eventProc.setAccessible(true);
				org.eclipse.swt.internal.gtk.GDK.gdk_event_handler_set(eventProc.getLong(display), 0, 0);
			} catch (ReflectiveOperationException | RuntimeException e) {
				Logger.warn(e, "SWT's event handler could not be restored after JavaFX started");
			}
		}
		// Set last, so a start that failed is tried again by the next canvas.
		fxStarted = true;
	}

	/**
	 * Sets the scene to show; may be called from any thread.
	 */
	public void setScene(Scene scene) {
		this.scene = scene;
		// getDisplay throws on a disposed widget, so disposal is checked first. The scene is
		// stored in any case.
		Display display = isDisposed() ? null : getDisplay();
		if (display == null || display.isDisposed()) {
			return;
		}
		display.asyncExec(this::render);
	}

	public Scene getScene() {
		return scene;
	}

	/** Takes a snapshot at the current size on the JavaFX thread, then paints it. */
	private void render() {
		if (isDisposed() || scene == null) {
			return;
		}
		Point size = getSize();
		// A canvas not yet laid out has zero size, and no snapshot is taken until a resize gives
		// it a real size.
		if (size.x <= 0 || size.y <= 0) {
			return;
		}
		// Captured so a scene set meanwhile does not change this snapshot; that scene's own render
		// follows.
		final Scene current = scene;
		final Display display = getDisplay();
		// Nodes may only be laid out and snapshotted on the JavaFX thread.
		Platform.runLater(() -> {
			try {
				ImageData data = snapshot(current, size.x, size.y);
				// show touches the widget and its image, which SWT allows only on the UI thread,
				// so only the pixel data crosses back.
				display.asyncExec(() -> show(data));
			} catch (RuntimeException e) {
				Logger.warn(e, "Rendering the JavaFX scene failed");
			}
		});
	}

	private static ImageData snapshot(Scene scene, int width, int height) {
		Parent root = scene.getRoot();
		if (root instanceof Region region) {
			// A region's preferred size is set too, so its layout fills the canvas instead of
			// sizing itself to its content.
			region.setPrefSize(width, height);
		}
		root.resize(width, height);
		root.applyCss();
		root.layout();
		SnapshotParameters params = new SnapshotParameters();
		// The snapshot is filled with the scene's fill, so transparent parts show the scene
		// background.
		params.setFill(scene.getFill());
		WritableImage fxImage = root.snapshot(params, new WritableImage(width, height));
		int w = (int) fxImage.getWidth();
		int h = (int) fxImage.getHeight();
		int[] argb = new int[w * h];
		fxImage.getPixelReader().getPixels(0, 0, w, h, PixelFormat.getIntArgbInstance(), argb, 0, w);
		// A 24-bit direct palette whose red, green and blue masks match the low three bytes of an
		// ARGB int.
		ImageData data = new ImageData(w, h, 24, new PaletteData(0xFF0000, 0x00FF00, 0x0000FF));
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				// Alpha is dropped, so 0x80FF8000 becomes 0xFF8000, an opaque orange.
				data.setPixel(x, y, argb[y * w + x] & 0xFFFFFF);
			}
		}
		return data;
	}

	private void show(ImageData data) {
		if (isDisposed()) {
			return;
		}
		// The previous image is disposed before it is replaced, because SWT images hold native
		// resources that garbage collection does not free.
		if (image != null && !image.isDisposed()) {
			image.dispose();
		}
		image = new Image(getDisplay(), data);
		redraw();
	}
}
