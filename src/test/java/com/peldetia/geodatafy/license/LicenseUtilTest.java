/*
 * Checks the licence utilities against licences written by the generator's own code. Each test
 * writes a CORE licence for seven users with a chosen MAC address and chosen expiry offsets. It
 * then verifies the licence, reads its user count, or runs the verify command in a child JVM. The
 * machine's first MAC address gives a matching licence, and a fixed foreign address gives a
 * mismatching one.
 */
package com.peldetia.geodatafy.license;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Scanner;

import org.junit.Test;

public class LicenseUtilTest {

	private static final String CORE = LicenseKeyGeneratorUI.CORE;

	/**
	 * Moves the current time by whole days; a negative value gives a past date, so -1 means the
	 * feature expired yesterday.
	 */
	private static Date daysFromToday(int days) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_YEAR, days);
		return c.getTime();
	}

	/** Writes a licence with the generator's own code, as LicenseKey_<id>, and returns its file name. */
	private static String createLicense(String id, String mac, int licenseDays, int maintenanceDays) throws Exception {
		LicenseFeature feature = new LicenseFeature();
		feature.setName(CORE);
		feature.setLicenseExpiryDate(daysFromToday(licenseDays));
		feature.setMaintenanceExpiryDate(daysFromToday(maintenanceDays));
		feature.setNumberOfUsers(7);
		License license = new License("Peldetia", mac, Arrays.asList(feature));
		license.setLicenseId(id);
		LicenseUtil.createLicenseFile(license);
		return LicenseUtil.DEFAULT_LICENSE_FILE + "_" + id;
	}

	private static String thisMac() throws Exception {
		return LicenseUtil.getMACAddresses().get(0);
	}

	@Test
	public void verifyLicenseChecksMacExpiryAndFeature() throws Exception {
		String valid = createLicense("valid", thisMac(), 365, 365);
		assertTrue(LicenseUtil.verifyLicense(valid, CORE));
		// "All" passes when the licence's only feature is valid, and it fails in the cases below
		// once either expiry date is past or the MAC differs.
		assertTrue(LicenseUtil.verifyLicense(valid, "All"));
		assertFalse(LicenseUtil.verifyLicense(valid, LicenseKeyGeneratorUI.INSIGHT_SPOTFIRE));

		String licenseExpired = createLicense("licenseExpired", thisMac(), -1, 365);
		assertFalse(LicenseUtil.verifyLicense(licenseExpired, CORE));
		assertFalse(LicenseUtil.verifyLicense(licenseExpired, "All"));

		String maintenanceExpired = createLicense("maintenanceExpired", thisMac(), 365, -1);
		assertFalse(LicenseUtil.verifyLicense(maintenanceExpired, CORE));
		assertFalse(LicenseUtil.verifyLicense(maintenanceExpired, "All"));

		String otherMac = createLicense("otherMac", "0A1B2C3D4E5F", 365, 365);
		assertFalse(LicenseUtil.verifyLicense(otherMac, CORE));
		assertFalse(LicenseUtil.verifyLicense(otherMac, "All"));
	}

	@Test
	public void userCountForFeature() throws Exception {
		String valid = createLicense("users", thisMac(), 365, 365);
		assertEquals(7, LicenseUtil.getUserCountForFeature(valid, CORE));
		// A feature missing from the licence gives 0 rather than an error, while a MAC mismatch is
		// reported by throwing with the message checked below.
		assertEquals(0, LicenseUtil.getUserCountForFeature(valid, LicenseKeyGeneratorUI.INSIGHT_POWER_BI));

		String otherMac = createLicense("usersOtherMac", "0A1B2C3D4E5F", 365, 365);
		try {
			LicenseUtil.getUserCountForFeature(otherMac, CORE);
			fail("a licence for another MAC gave a user count");
		} catch (Exception expected) {
			assertEquals("Mac Address is not matching. Returning false.", expected.getMessage());
		}
	}

	@Test
	public void bytesToHexGivesTwoDigitsPerByte() {
		// Each byte becomes two lowercase digits and keeps its leading zero: 0x02 gives "02", 0xFC
		// gives "fc" and 0x00 gives "00".
		assertEquals("02fc0001", LicenseUtil.bytesToHex(new byte[] { 0x02, (byte) 0xFC, 0x00, 0x01 }));
	}

	@Test
	public void verifyCommandExitsWithResult() throws Exception {
		String valid = createLicense("command", thisMac(), 365, 365);
		assertEquals(0, runVerify(valid, CORE));
		assertEquals(255, runVerify(valid, LicenseKeyGeneratorUI.INSIGHT_SPOTFIRE));
	}

	private static int runVerify(String file, String feature) throws Exception {
		// The child runs with this JVM's java binary and class path, so it loads the same
		// LicenseUtil that is under test, and its stderr is merged into the output read here.
		String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
		Process p = new ProcessBuilder(java, "-cp", System.getProperty("java.class.path"),
				LicenseUtil.class.getName(), "verify", file, feature).redirectErrorStream(true).start();
		// The \A delimiter returns all output as one token. Reading it before waitFor keeps a full
		// pipe from stalling the child.
		Scanner out = new Scanner(p.getInputStream()).useDelimiter("\\A");
		String printed = out.hasNext() ? out.next() : "";
		int exit = p.waitFor();
		// The printed result must match the exit status: true for exit 0, false otherwise, as with
		// the 255 expected for a feature the licence lacks.
		assertTrue(printed, printed.contains("License verification returned " + (exit == 0)));
		return exit;
	}
}
