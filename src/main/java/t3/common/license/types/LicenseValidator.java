/*
 * Turns a licence file path into a License and maps every failure to License.NO_LICENSE, so
 * callers never see an exception and isValid is a plain yes or no. Each call reads and parses the
 * file again, so a change on disk shows at the next call.
 */
package t3.common.license.types;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.pmw.tinylog.Logger;

import t3.common.license.License;
import t3.common.license.LicenseReader;

/**
 * Checks a licence file named by the installation: it must hold a legacy licence key that
 * verifies and is valid today.
 */
public class LicenseValidator {

	private final Path licenseFile;

	public LicenseValidator(String licenseFile) {
		// A null or blank path means no file. getLicense maps that straight to NO_LICENSE without
		// touching the disk.
		this(licenseFile == null || licenseFile.isBlank() ? null : Path.of(licenseFile));
	}

	public LicenseValidator(Path licenseFile) {
		this.licenseFile = licenseFile;
	}

	/**
	 * The licence in the file, or {@link License#NO_LICENSE} when the file is missing, unreadable
	 * or its key does not verify.
	 */
	public License getLicense() {
		if (licenseFile == null || !Files.isRegularFile(licenseFile)) {
			return License.NO_LICENSE;
		}
		try {
			String text = Files.readString(licenseFile, StandardCharsets.UTF_8);
			return new LicenseReader().parseLicense(text);
		} catch (IOException | RuntimeException e) {
			Logger.warn("License file {} is not usable: {}", licenseFile, e.getMessage());
			return License.NO_LICENSE;
		}
	}

	public boolean isValid() {
		return getLicense().getStatus().isValid();
	}
}
