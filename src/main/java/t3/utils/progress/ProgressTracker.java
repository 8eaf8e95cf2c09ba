/*
 * Records which FeatureEvents have been triggered and keeps them in a zipped XML file in a
 * progress folder under the data directory. initialize loads the saved set, then registers this
 * tracker as a listener with both the telemetry source and ProgressMarker. Each incoming event is
 * looked up in FeatureEventMap. A feature not yet in the set is added, the whole set is rewritten
 * to disk, and the application window is refreshed.
 */
package t3.utils.progress;

import com.thoughtworks.xstream.XStream;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashSet;
import java.util.Objects;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.bson.Document;
import org.pmw.tinylog.Logger;

import app.eldanex.gui.AppWindow;
import t3.eldanex.gui.quickstart.FeatureEvent;
import t3.eldanex.gui.quickstart.FeatureEventMap;
import app.utils.AppPaths;
import app.utils.XmlSerializer;
import t3.utils.telemetry.AiHelperTelemetry;
import t3.utils.telemetry.TelemetryEvent;
import t3.utils.telemetry.TelemetryListener;

public enum ProgressTracker implements ProgressListener, TelemetryListener {

    INSTANCE;

    /**
     * Resolved once when the enum is initialised; a null data directory makes requireNonNull throw
     * at that point.
     */
    private final Path progressPath = Paths.get(Objects.requireNonNull(AppPaths.getDataDirectory()).toString(), "progress");
    private final static String fileName = "progress_v1";

    private Set<FeatureEvent> progress = new HashSet<>();

    public void initialize() {
        // Loading comes before registration so that no feature recorded from an event is wiped by
        // the clear in loadProgress.
        loadProgress();
        AiHelperTelemetry.INSTANCE.addListener(this);
        ProgressMarker.INSTANCE.setListener(this);
    }

    public void writeProgress() {
        try {
            if (!Files.exists(progressPath)) {
                Files.createDirectories(progressPath);
            }
            // Overwrites the whole file on each call; its single entry holds the XML of the full
            // set.
            try (ZipOutputStream os = new ZipOutputStream(new BufferedOutputStream(Files.newOutputStream(Paths.get(progressPath.toString(), fileName))))) {
                XStream xStream = XmlSerializer.createXStream();
                os.putNextEntry(new ZipEntry("3t.progress"));
                xStream.alias("feature", FeatureEvent.class);
                xStream.toXML(progress, os);
            }

        } catch (IOException e) {
            Logger.error(e, "Failed to write progress for quickstart tab to file");
        }
    }

    public void loadProgress() {
        // Clearing first means a missing, mismatched or unreadable file leaves progress empty
        // rather than stale.
        progress.clear();
        if (Files.notExists(Paths.get(progressPath.toString(), fileName))) {
            Logger.info("Progress file does not exist: " + progressPath);
            return;
        }
        try (InputStream in = new BufferedInputStream(Files.newInputStream(Paths.get(progressPath.toString(), fileName)))) {
            XStream xStream = XmlSerializer.createXStream();
            ZipInputStream zipIn = new ZipInputStream(in);
            if (!zipIn.getNextEntry().getName().equals("3t.progress")) {
                throw new IllegalStateException();
            }
            // Several element names map to FeatureEvent, so files holding any of them deserialise
            // to the same class; feature is the name writeProgress uses.
            xStream.alias("t3.eldanex.gui.p.cmyl", FeatureEvent.class);
            xStream.alias("t3.eldanex.gui.p.wRYW", FeatureEvent.class);
            xStream.alias("t3.eldanex.gui.p.r2Kw", FeatureEvent.class);
            xStream.alias("t3.eldanex.gui.p.b", FeatureEvent.class);
            xStream.alias("feature", FeatureEvent.class);
            // Replaces the field with a new set, so a set obtained earlier from getProgress stays
            // cleared and no longer receives updates.
            progress = (HashSet<FeatureEvent>) xStream.fromXML(zipIn);
        } catch (Exception e) {
            Logger.error(e, "Failed to load progress (unable to load file)");
        }
    }

    public Set<FeatureEvent> getProgress() {
        // Returns the live set, not a copy.
        return progress;
    }

    @Override
    public void receive(TelemetryEvent event, Document eventData) {
        processEvent(event);
    }

    @Override
    public void receive(ProgressEvent event) {
        processEvent(event);
    }

    private void processEvent(Enum nade) {
        FeatureEvent fe = (FeatureEvent) FeatureEventMap.featuresByEvent.get(nade);
        // Events with no mapped feature, and features already recorded, cause no write and no
        // refresh.
        if (fe != null && !progress.contains(fe)) {
            progress.add(fe);
            writeProgress();
            AppWindow.getInstance().refresh();
        }
    }
}
