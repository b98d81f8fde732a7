/*
 * Creates and checks machine-bound license files. A License is turned into text, encrypted with
 * DES under a fixed built-in key, Base64-encoded and written as the first line of a file, followed
 * by a readable copy. Verification reads back only the first non-empty line and decrypts it into a
 * License. It then requires the license's machine address to equal one of this host's network
 * hardware addresses, and it checks feature expiry dates against the current time. The same path
 * from file to License to MAC check also serves the user-count lookup.
 */
package com.peldetia.geodatafy.license;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.net.NetworkInterface;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

import org.apache.log4j.Logger;

public class LicenseUtil {

	static Logger logger = Logger.getLogger(LicenseUtil.class);
	private static final String CIPHER_TYPE = "DES/ECB/PKCS5Padding";
	/**
	 * DESKeySpec reads only the first 8 bytes of this string's default-charset bytes, so any
	 * change that keeps those 8 bytes yields the same key, while a change to them makes every
	 * existing license file undecryptable.
	 */
	private static final String DEFAULT_KEY = "Geodatafy.License";
	public static final String MAC_ADDRESS = "MAC_ADDRESS";
	public static final String LICENSE_EXPIRY_DATE = "LICENSE_EXPIRY_DATE";
	public static final String MAINTENANCE_EXPIRY_DATE = "MAINTENANCE_EXPIRY_DATE";
	public static final String USERS = "USERS";
	public static final String FEATURE = "FEATURE";
	public static String DEFAULT_LICENSE_FILE = "LicenseKey";

	public static final String DATE_FORMAT = "MMM/dd/yyyy";
	/**
	 * The pattern is built with the JVM's default locale, so month abbreviations written or parsed
	 * with it depend on the machine's locale setting.
	 */
	public static final DateFormat FORMATTER = new SimpleDateFormat(DATE_FORMAT, Locale.getDefault());

	public static void main(String[] args) throws Exception {

		// For "verify", args[1] is the license file and args[2] is a feature name or "All"; the
		// process exits with 0 on success and -1 otherwise.
		if (args[0].equals("create")) {
			// Create license
			LicenseUtil.createLicenseFile(null);
		} else if (args[0].equals("verify")) {
			// Verify the license
			if (LicenseUtil.verifyLicense(args[1], args[2])) {
				System.out.println("License verification returned true");
				System.exit(0);
			} else {
				System.out.println("License verification returned false");
				System.exit(-1);
			}
		} else {
			System.out.println("The argumane should be create (or) verify filename feature");
			System.exit(-1);
		}
		System.exit(-1);
	}

	/**
	 * Exceptions are printed and swallowed, so a caller gets no signal that the file was not
	 * written.
	 */
	public static void createLicenseFile(License license) {

		if (null == license) {
			logger.error("The license object is null. Returning");
			System.out.println("The license object is null. Returning");
			return;
		}

		String fileName = null;
		String licenseId = license.getLicenseId();

		// A license id of "42" gives the name "LicenseKey_42", while a null or empty id gives
		// plain "LicenseKey", so licenses without ids overwrite each other.
		if (licenseId != null && !licenseId.isEmpty()) {
			fileName = DEFAULT_LICENSE_FILE + "_" + license.getLicenseId();
		} else {
			fileName = DEFAULT_LICENSE_FILE;
		}
		// the directory where the license files are stored
		logger.info(fileName);
		// With ProgramData set to "C:\ProgramData", the file goes to
		// "C:\ProgramData\GeodatafyLicense\License\LicenseKey_42"; if the variable is unset, the
		// bare name is resolved against the working directory.
		String licenseDirectory = System.getenv("ProgramData");
		if (licenseDirectory != null && !licenseDirectory.isEmpty()) {
			licenseDirectory = licenseDirectory + "\\GeodatafyLicense\\License\\";
			// create directory
			File file = new File(licenseDirectory);
			if (file == null || !file.isDirectory()) {
				file.mkdirs();
			}
			// absolute path of the file
			fileName = licenseDirectory.concat(fileName);
			logger.info(fileName);
		}

		try {
			String cipherLicense = encrypt(license);

			// Line one holds the ciphertext that readLicense uses; the readable copy after the
			// newline is never read back during verification.
			FileWriter fw = new FileWriter(fileName);
			fw.write(cipherLicense);
			fw.write("\n");
			fw.write(license.toStringToWrite());
			fw.flush();
			fw.close();
		} catch (InvalidKeyException e) {
			e.printStackTrace();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (NoSuchPaddingException e) {
			e.printStackTrace();
		} catch (IllegalBlockSizeException e) {
			e.printStackTrace();
		} catch (BadPaddingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns false when decryption fails; a missing file surfaces as the FileReader exception
	 * rather than false.
	 */
	public static boolean verifyLicense(String licenseFileName) throws Exception {
		License license = readLicense(licenseFileName);
		System.out.println("The license read from the license file is: " + license);
		logger.info("The license read from the license file is: " + license);
		if (license == null) {
			logger.error("Problem in decrypting the license details. Returning false.");
			System.out.println("Problem in decrypting the license details. Returning false.");
			return false;
		}
		return verifyLicense(license);
	}

	public static boolean verifyLicense(String licenseFileName, String featureName) throws Exception {
		License license = readLicense(licenseFileName);
		System.out.println("The license read from the license file is: " + license);
		logger.info("The license read from the license file is: " + license);
		if (license == null) {
			System.out.println("Problem in decrypting the license details. Returning false.");
			logger.error("Problem in decrypting the license details. Returning false.");
			return false;
		}
		return verifyLicense(license, featureName);
	}

	/**
	 * Only the first non-empty line is decrypted. If the file holds nothing but empty lines,
	 * nextLine is null, Base64 decoding throws inside decrypt, and null is returned here.
	 */
	public static License readLicense(String licenseFileName) throws Exception {
		FileReader reader = new FileReader(licenseFileName);
		BufferedReader licenseReader = new BufferedReader(reader);
		String nextLine = licenseReader.readLine();

		// skip leading empty lines; stop at end of file
		while (nextLine != null && nextLine.isEmpty()) {
			nextLine = licenseReader.readLine();
		}

		reader.close();
		licenseReader.close();

		String licenseString = decrypt(nextLine);
		if (licenseString == null) {
			System.out.println("Problem in decrypting the license details. Returning false.");
			logger.error("Problem in decrypting the license details. Returning false.");
			return null;
		}
		System.out.println("The license string is: " + licenseString);
		logger.info("The license string is: " + licenseString);
		// The decrypted text is the output of License.toString() from encrypt, handed back to the
		// License string constructor.
		return new License(licenseString);
	}

	/**
	 * Succeeds only if the machine address matches and every feature is unexpired; an empty
	 * feature list passes after the MAC check.
	 */
	private static boolean verifyLicense(License license) throws Exception {

		List<String> addreses = getMACAddresses();
		// Host addresses are uppercase hex with no separators, for example "001AFF...", so the
		// stored address must use that same form to match.
		if (!addreses.contains(license.getMachineAddress().toUpperCase())) {
			System.out.println("Mac Address is not matching. Returning false.");
			logger.error("Mac Address is not matching. Returning false.");
			return false;
		}

		List<LicenseFeature> features = license.getFeatures();
		Date now = new Date(System.currentTimeMillis());
		System.out.println("The current date is: " + now);
		logger.info("The current date is: " + now);
		for (int i = 0; i < features.size(); i++) {
			LicenseFeature feature = features.get(i);

			logger.info("The feature name in the lincese is: " + feature.getName());
			System.out.println("The feature name in the lincese is: " + feature.getName());
			// Date.after is strict, so a feature stays valid up to and including the exact expiry
			// instant.
			if (now.after(feature.getLicenseExpiryDate())) {
				System.out.println("License expiry date is passed for " + feature.getName() + ". Returning false.");
				logger.info("License expiry date is passed for " + feature.getName() + ". Returning false.");
				return false;
			}

			if (now.after(feature.getMaintenanceExpiryDate())) {
				System.out.println("Maintenance expiry date is passed for " + feature.getName() + ". Returning false.");
				logger.info("Maintenance expiry date is passed for " + feature.getName() + ". Returning false.");
				return false;
			}
		}

		System.out.println("Verified the mac address and the expiry dates.");
		logger.info("Verified the mac address and the expiry dates.");
		return true;
	}

	/**
	 * The name "All", in any case, checks every feature; any other name is decided by the first
	 * feature whose name matches case-insensitively, and a name with no match returns false.
	 */
	public static boolean verifyLicense(License license, String featureName) throws Exception {
		logger.info("The feature to verify is: " + featureName);
		System.out.println("The feature to verify is: " + featureName);
		if (featureName.equalsIgnoreCase("All")) {
			return verifyLicense(license);
		} else {
			List<String> addreses = getMACAddresses();
			if (!addreses.contains(license.getMachineAddress().toUpperCase())) {
				System.out.println("Mac Address is not matching. Returning false.");
				logger.info("Mac Address is not matching. Returning false.");
				return false;
			}

			List<LicenseFeature> features = license.getFeatures();
			Date now = new Date(System.currentTimeMillis());
			System.out.println("The current date is: " + now);
			logger.info("The current date is: " + now);
			for (int i = 0; i < features.size(); i++) {
				LicenseFeature feature = features.get(i);
				logger.info("The feature name in the lincese is: " + feature.getName());
				if (feature.getName().equalsIgnoreCase(featureName)) {
					if (now.after(feature.getLicenseExpiryDate())) {
						System.out.println("License expiry date is passed for " + feature.getName() + ". Returning false.");
						logger.info("License expiry date is passed for " + feature.getName() + ". Returning false.");
						return false;
					}

					if (now.after(feature.getMaintenanceExpiryDate())) {
						System.out.println("Maintenance expiry date is passed for " + feature.getName() + ". Returning false.");
						logger.info("Maintenance expiry date is passed for " + feature.getName() + ". Returning false.");
						return false;
					}
					System.out.println("Verified the mac address and the expiry dates for: " + feature.getName());
					logger.info("Verified the mac address and the expiry dates for: " + feature.getName());
					return true;
				}
			}
		}
		System.out.println("Given feature: " + featureName + " is not in the license file.");
		logger.info("Given feature: " + featureName + " is not in the license file.");
		return false;
	}

	/**
	 * Unlike verifyLicense, failures here throw instead of returning false. Expiry dates are not
	 * checked, since now is only logged, and a feature absent from the license yields 0 users.
	 */
	public static int getUserCountForFeature(String licenseFileName, String featureName) throws Exception {
		logger.info("Get User Count for the feature : " + featureName);
		System.out.println("Get User Count for the feature : " + featureName);
		License license = readLicense(licenseFileName);
		System.out.println("The license read from the license file is: " + license);
		logger.info("The license read from the license file is: " + license);
		if (license == null) {
			System.out.println("Problem in decrypting the license details. Returning false.");
			logger.error("Problem in decrypting the license details. Returning false.");
			throw new Exception("Problem in decrypting the license details.");
		}

		List<String> addreses = getMACAddresses();
		if (!addreses.contains(license.getMachineAddress().toUpperCase())) {
			System.out.println("Mac Address is not matching. Returning false.");
			logger.info("Mac Address is not matching. Returning false.");
			throw new Exception("Mac Address is not matching. Returning false.");
		}

		List<LicenseFeature> features = license.getFeatures();
		Date now = new Date(System.currentTimeMillis());
		System.out.println("The current date is: " + now);
		logger.info("The current date is: " + now);
		for (int i = 0; i < features.size(); i++) {
			LicenseFeature feature = features.get(i);
			logger.info("The feature name in the lincese is: " + feature.getName());
			if (feature.getName().equalsIgnoreCase(featureName)) {

				int userCount = feature.getNumberOfUsers();
				return userCount;
			}
		}
		System.out.println("Given feature: " + featureName + " is not in the license file.");
		logger.error("Given feature: " + featureName + " is not in the license file.");
		return 0;
	}

	/**
	 * PKCS5 padding rounds the plaintext up to a multiple of 8 bytes, so 20 bytes of license text
	 * become 24 bytes of ciphertext and 32 Base64 characters. getBytes uses the default charset,
	 * which decrypt mirrors with new String.
	 */
	public static String encrypt(License license) throws NoSuchAlgorithmException, NoSuchPaddingException,
			InvalidKeyException, IllegalBlockSizeException, BadPaddingException {
		String base64 = null;
		Key key = getDefaultKey();
		Cipher cipher = Cipher.getInstance(CIPHER_TYPE);
		cipher.init(Cipher.ENCRYPT_MODE, key);
		byte[] outputBytes = cipher.doFinal(license.toString().getBytes());
		Base64.Encoder encoder = Base64.getEncoder();
		base64 = encoder.encodeToString(outputBytes);
		System.out.println("The encrypted string is: " + base64);
		return base64;
	}

	/**
	 * Returns null on any failure, including null input, invalid Base64, a wrong key or bad
	 * padding; callers treat null as an undecryptable license.
	 */
	public static String decrypt(String licenseText) {
		String ret = null;

		try {
			Key key = getDefaultKey();
			Base64.Decoder decoder = Base64.getDecoder();
			byte[] encrypted = decoder.decode(licenseText);
			Cipher cipher = Cipher.getInstance(CIPHER_TYPE);
			cipher.init(Cipher.DECRYPT_MODE, key);

			byte[] outputBytes = cipher.doFinal(encrypted);

			ret = new String(outputBytes);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return ret;
	}

	/**
	 * Returns null if the key cannot be built, after printing the exception.
	 */
	private static Key getDefaultKey() {
		try {
			byte[] bytes = DEFAULT_KEY.getBytes();
			DESKeySpec pass = new DESKeySpec(bytes);
			SecretKeyFactory sKeyFactory = SecretKeyFactory.getInstance("DES");
			SecretKey sKey = sKeyFactory.generateSecret(pass);
			return sKey;
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return null;
	}

	/**
	 * Returns null when the platform reports no interfaces. Otherwise it lists every interface
	 * that has a non-empty hardware address, including virtual ones, so a license matches if any
	 * of them matches.
	 */
	public static List<String> getMACAddresses() throws Exception {

		Enumeration<NetworkInterface> networks = NetworkInterface.getNetworkInterfaces();
		if (networks == null) {
			return null;
		}

		List<String> addresses = new ArrayList<>();
		while (networks.hasMoreElements()) {
			NetworkInterface network = networks.nextElement();
			byte[] macID = network.getHardwareAddress();
			if (macID != null && macID.length > 0) {
				String macAddress = bytesToHex(macID).toUpperCase();
				System.out.println("The MAC address of this machine is: " + macAddress);
				logger.info("The MAC address of this machine is: " + macAddress);
				addresses.add(macAddress);
			}
		}
		return addresses;
	}

	/**
	 * %02x formats each byte as its unsigned two-digit value, so {0x00, 0x1A, (byte)0xFF} becomes
	 * "001aff", which getMACAddresses then uppercases to "001AFF".
	 */
	public static String bytesToHex(byte[] in) {
		final StringBuilder builder = new StringBuilder();
		for (byte b : in) {
			builder.append(String.format("%02x", b));
		}
		return builder.toString();
	}
}
