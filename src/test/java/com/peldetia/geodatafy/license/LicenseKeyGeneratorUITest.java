/*
 * Drives the licence-key generator window end to end. Each test opens the window through its main
 * method, fills the form, clicks Generate on the Swing event thread, then inspects the licence
 * file on disk. That file is deleted before and after every test, so anything found there can only
 * come from the click under test. Both expiry dates are set one year ahead, so a generated licence
 * is never already expired.
 */
package com.peldetia.geodatafy.license;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Window;
import java.io.File;
import java.util.Calendar;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class LicenseKeyGeneratorUITest {

	private final File licenseFile = new File(LicenseUtil.DEFAULT_LICENSE_FILE);
	private LicenseKeyGeneratorUI ui;

	@Before
	public void openWindow() throws Exception {
		licenseFile.delete();
		LicenseKeyGeneratorUI.main(new String[0]);
		// The window that main left showing is taken from all open frames, so the tests can set
		// its fields directly.
		for (Frame f : Frame.getFrames()) {
			if (f instanceof LicenseKeyGeneratorUI && f.isShowing()) {
				ui = (LicenseKeyGeneratorUI) f;
			}
		}
		Calendar nextYear = Calendar.getInstance();
		nextYear.add(Calendar.YEAR, 1);
		String date = LicenseUtil.FORMATTER.format(nextYear.getTime());
		ui.orgName.setText("Peldetia");
		ui.licenseExpDate1.setText(date);
		ui.maintExpDate1.setText(date);
		ui.numUsers1.setText("7");
	}

	@After
	public void closeWindow() {
		ui.dispose();
		licenseFile.delete();
	}

	@Test
	public void generateWritesLicenseKey() throws Exception {
		String mac = LicenseUtil.getMACAddresses().get(0);
		ui.macID.setText(mac);
		clickGenerate();

		License license = LicenseUtil.readLicense(licenseFile.getPath());
		assertEquals("Peldetia", license.getOrgName());
		assertEquals(mac, license.getMachineAddress());
		assertEquals(LicenseKeyGeneratorUI.CORE, license.getFeatures().get(0).getName());
	}

	@Test
	public void emptyMacWritesNothing() throws Exception {
		// Generate with no MAC shows a dialog that blocks the click. This timer fires every 200 ms
		// on the event thread and disposes any showing dialog, so the click can return.
		Timer closer = new Timer(200, e -> {
			for (Window w : Window.getWindows()) {
				if (w instanceof JDialog && w.isShowing()) {
					w.dispose();
				}
			}
		});
		closer.start();
		try {
			clickGenerate();
		} finally {
			closer.stop();
		}
		assertFalse(licenseFile.exists());
	}

	private void clickGenerate() throws Exception {
		JButton generate = findButton(ui.getContentPane(), "Generate");
		// invokeAndWait returns only after the click handler has finished on the event thread, so
		// the file check that follows sees its result.
		SwingUtilities.invokeAndWait(generate::doClick);
	}

	/**
	 * Searches nested containers depth first and returns the first button with exactly this text,
	 * or null if none matches.
	 */
	private static JButton findButton(Container c, String text) {
		for (Component child : c.getComponents()) {
			if (child instanceof JButton && text.equals(((JButton) child).getText())) {
				return (JButton) child;
			}
			if (child instanceof Container) {
				JButton found = findButton((Container) child, text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
