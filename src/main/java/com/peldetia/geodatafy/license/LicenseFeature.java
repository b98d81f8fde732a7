/*
 * Holds one licensed feature: a name, two expiry dates and a user count. It converts to and from a
 * "&&&"-joined string ordered as name, license expiry, maintenance expiry, users. Dates are parsed
 * and formatted through the shared LicenseUtil.FORMATTER, so the string form follows that
 * formatter's pattern.
 */
package com.peldetia.geodatafy.license;

import java.text.ParseException;
import java.util.Date;

public class LicenseFeature {
	
	private String name;
	private Date licenseExpiryDate;
	private Date maintenanceExpiryDate;
	private int numberOfUsers;
	
	public static final String DELIMITER = "&&&";

	public LicenseFeature() {
		//do nothing
	}

	/**
	 * Expects at least four parts. A ParseException is printed and skips the remaining setters, so
	 * a bad license date leaves the maintenance date null and the user count 0. A
	 * NumberFormatException from the count is not caught here; it reaches the caller.
	 */
	public LicenseFeature(String featureString) {
		String[] featureValues = featureString.split(DELIMITER);
		setName(featureValues[0]);
		try {
			setLicenseExpiryDate(LicenseUtil.FORMATTER.parse(featureValues[1]));
			setMaintenanceExpiryDate(LicenseUtil.FORMATTER.parse(featureValues[2]));
			setNumberOfUsers(Integer.parseInt(featureValues[3]));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		
	}

	public String getName() {
		return name;
	}
	
	public void setName(String name) {
		this.name = name;
	}
	
	public Date getLicenseExpiryDate() {
		return licenseExpiryDate;
	}
	
	public void setLicenseExpiryDate(Date licenseExpiryDate) {
		this.licenseExpiryDate = licenseExpiryDate;
	}
	
	public Date getMaintenanceExpiryDate() {
		return maintenanceExpiryDate;
	}
	
	public void setMaintenanceExpiryDate(Date maintenanceExpiryDate) {
		this.maintenanceExpiryDate = maintenanceExpiryDate;
	}
	
	public int getNumberOfUsers() {
		return numberOfUsers;
	}
	
	public void setNumberOfUsers(int numberOfUsers) {
		this.numberOfUsers = numberOfUsers;
	}
	
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append(name);
		sb.append(DELIMITER);
		sb.append(LicenseUtil.FORMATTER.format(licenseExpiryDate));
		sb.append(DELIMITER);
		sb.append(LicenseUtil.FORMATTER.format(maintenanceExpiryDate));
		sb.append(DELIMITER);
		sb.append(numberOfUsers);
		return sb.toString();
	}
	
	public Object toStringToWrite() {
		StringBuilder sb = new StringBuilder();
		sb.append(name);
		sb.append(", ");
		sb.append(LicenseUtil.FORMATTER.format(licenseExpiryDate));
		sb.append(", ");
		sb.append(LicenseUtil.FORMATTER.format(maintenanceExpiryDate));
		sb.append(", ");
		sb.append(numberOfUsers);
		return sb.toString();
	}
}
