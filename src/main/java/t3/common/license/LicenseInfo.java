/*
 * Plain value object describing a license: ID, edition, holder, expiry instant and four yes/no
 * flags. Fluent setters build it, as LicenseToken.toLicenseInfo does. fromMap and toMap convert it
 * to and from a map of strings, longs and booleans, and registerConverters hooks it into XStream
 * under the LicenseInformation alias.
 */
package t3.common.license;

import com.thoughtworks.xstream.XStream;

import java.time.Instant;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import app.utils.Edition;
import t3.utils.time.DateFormats;

public class LicenseInfo {

	private String licenseId = null;
	private Edition edition = null;
	private String holder = null;
	private Instant expiresAt = null;
	/**
	 * The flags are boxed so that null can mean never set. The getters read null as false, toMap
	 * omits null flags, and equals treats an unset flag as different from one explicitly set to
	 * false.
	 */
	private Boolean proofOfConcept = null;
	private Boolean project = null;
	private Boolean nonCommercial = null;
	private Boolean educational = null;

	public String getLicenseId() {
		return licenseId;
	}

	public LicenseInfo setLicenseId(String licenseId) {
		this.licenseId = licenseId;
		return this;
	}

	public Edition getEdition() {
		return edition;
	}

	public LicenseInfo setEdition(Edition edition) {
		this.edition = edition;
		return this;
	}

	public String getHolder() {
		return holder;
	}

	public LicenseInfo setHolder(String holder) {
		this.holder = holder;
		return this;
	}

	public Instant getExpiresAt() {
		return expiresAt;
	}

	public LicenseInfo setExpiresAt(Instant expiresAt) {
		this.expiresAt = expiresAt;
		return this;
	}

	public boolean isProofOfConcept() {
		return Boolean.TRUE.equals(proofOfConcept);
	}

	public LicenseInfo setProofOfConcept(boolean proofOfConcept) {
		this.proofOfConcept = proofOfConcept;
		return this;
	}

	public boolean isProject() {
		return Boolean.TRUE.equals(project);
	}

	public LicenseInfo setProject(boolean project) {
		this.project = project;
		return this;
	}

	public boolean isNonCommercial() {
		return Boolean.TRUE.equals(nonCommercial);
	}

	public LicenseInfo setNonCommercial(boolean nonCommercial) {
		this.nonCommercial = nonCommercial;
		return this;
	}

	public Boolean isEducational() {
		return Boolean.TRUE.equals(educational);
	}

	public LicenseInfo setEducational(boolean educational) {
		this.educational = educational;
		return this;
	}

	@Override
	public String toString() {
		// Without an edition the text is only "{ no license }", even when other fields are set.
		// Otherwise each missing field prints as ?, and the flags part appears only when at least
		// one flag is true, for example ending ", flags = project }".
		if (edition == null) {
			return "{ no license }";
		} else {
			List<String> flags = new ArrayList<>();
			if (isProofOfConcept()) {
				flags.add("proof-of-concept");
			}
			if (isProject()) {
				flags.add("project");
			}
			if (isNonCommercial()) {
				flags.add("non-commercial");
			}
			if(isEducational()){
				flags.add("educational");
			}
			return String.format(
					"{ id = %s, edition = %s, holder = %s, expires = %s%s }",
					(licenseId != null) ? String.format("\"%s\"", licenseId) : "?",
					(edition != null) ? edition.toString() : "?",
					(holder != null) ? String.format("\"%s\"", holder) : "?",
					(expiresAt != null) ? String.format("%s UTC", DateFormats.formatInstant(expiresAt)) : "?",
					(!flags.isEmpty()) ? String.format(", flags = %s", String.join(", ", flags)) : "");
		}
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (o == null || getClass() != o.getClass()) {
			return false;
		}
		LicenseInfo that = (LicenseInfo) o;
		return Objects.equals(licenseId, that.licenseId) && edition == that.edition && Objects
				.equals(holder, that.holder)
				&& Objects.equals(expiresAt, that.expiresAt) && Objects.equals(proofOfConcept, that.proofOfConcept)
				&& Objects.equals(project, that.project) && Objects.equals(nonCommercial, that.nonCommercial)
				&& Objects.equals(educational, that.educational);
	}

	@Override
	public int hashCode() {

		// Hashes exactly the fields that equals compares, so equal objects share a hash code.
		return Objects.hash(licenseId, edition, holder, expiresAt, proofOfConcept, project, nonCommercial, educational);
	}

	public static void registerConverters(XStream xstream) {
		xstream.aliasType("LicenseInformation", LicenseInfo.class);

		xstream.registerConverter(new LicenseInfoConverter(xstream.getMapper()));
	}

	public static LicenseInfo fromMap(Map map) {

		// The map must hold edition as an enum constant name and expiresAt as epoch milliseconds
		// in a Long. Any other value type throws ClassCastException, and an unknown edition name
		// makes valueOf throw IllegalArgumentException.
		final String editionString = (String) map.get("edition");
		final Long expiresAtMillis = (Long) map.get("expiresAt");

		LicenseInfo li = new LicenseInfo()
				.setLicenseId((String) map.get("licenseId"))
				.setEdition(editionString != null ? Edition.valueOf(editionString) : null)
				.setHolder((String) map.get("holder"))
				.setExpiresAt(expiresAtMillis != null ? Instant.ofEpochMilli(expiresAtMillis) : null);

		// Each flag is set only when its key is present, so an absent key leaves the flag unset
		// rather than false; this matches what toMap writes.
		Boolean proofOfConcept = (Boolean) map.get("proofOfConcept");
		if (proofOfConcept != null) {
			li.setProofOfConcept(proofOfConcept);
		}

		Boolean project = (Boolean) map.get("project");
		if (project != null) {
			li.setProject(project);
		}

		Boolean nonCommercial = (Boolean) map.get("nonCommercial");
		if (nonCommercial != null) {
			li.setNonCommercial(nonCommercial);
		}

		Boolean educational = (Boolean) map.get("educational");
		if(educational != null){
			li.setEducational(educational);
		}

		return li;
	}

	/**
	 * Inverse of fromMap: only non-null fields become entries, the edition is stored by name, and
	 * expiresAt becomes epoch milliseconds, so an instant one second past the epoch is stored as
	 * 1000L.
	 */
	final Map toMap() {

		Map map = new HashMap();

		if (licenseId != null) {
			map.put("licenseId", licenseId);
		}

		if (edition != null) {
			map.put("edition", edition.name());
		}

		if (holder != null) {
			map.put("holder", holder);
		}

		if (expiresAt != null) {
			map.put("expiresAt", expiresAt.toEpochMilli());
		}

		if (proofOfConcept != null) {
			map.put("proofOfConcept", proofOfConcept);
		}

		if (project != null) {
			map.put("project", project);
		}

		if (nonCommercial != null) {
			map.put("nonCommercial", nonCommercial);
		}

		if (educational != null) {
			map.put("educational", educational);
		}

		return map;
	}
}
