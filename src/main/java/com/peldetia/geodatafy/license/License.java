/*
 * Holds one license: an organization name, a machine address and a list of features. It converts
 * the license to and from a single string whose fields are joined by ":::". The string constructor
 * splits that text and hands each piece after the second to LicenseFeature, whose own toString
 * writes the same piece back. toStringToWrite builds a separate, human-readable form with one line
 * per field.
 */
package com.peldetia.geodatafy.license;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class License implements Serializable
{

	private static final long serialVersionUID = 1L;
	
	private String orgName;
	private String machineAddress;
	private String licenseId;
	public String getLicenseId() {
		return licenseId;
	}

	public void setLicenseId(String licenseId) {
		this.licenseId = licenseId;
	}

	private List<LicenseFeature> features;
	

	/**
	 * Fields are taken by position: index 0 is the organization, index 1 the machine address, and
	 * each later index one feature. For example "Org:::Addr:::F1:::F2:::" splits into four values
	 * because String.split drops trailing empty strings, so it yields two features. On null or
	 * empty input every field stays null, including features. Any exception while building
	 * features is printed and ends the loop, keeping the features already added.
	 */
	public License(String licenseString){
		
		if(licenseString == null || licenseString.isEmpty()){
			//do nothing
		} else {

			String[] values = licenseString.split(":::");
			System.out.println("Number of elements in the license string: " + values.length);
			if(values != null){
				orgName = values[0];
				machineAddress = values[1];
				try {
					if(values.length > 2){
						features = new ArrayList<LicenseFeature>();
						int numFeatures = values.length - 2;
						for(int i=0; i<numFeatures; i++){
							String featureString = values[2 + i];
							System.out.println("The feature string is: " + featureString);
							LicenseFeature feature = new LicenseFeature(featureString);
							features.add(feature);
						}
					}

				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}
		
		
	}
	
	public License(){
		features = new ArrayList<LicenseFeature>();
	}

	public License(String orgName, String machineID, List<LicenseFeature> features) {
		this.orgName = orgName;
		this.machineAddress = machineID;
		this.features = features;
		if(this.features == null){
			this.features = new ArrayList<LicenseFeature>();
		}
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder(orgName);
		sb.append(":::");
		sb.append(machineAddress);
		sb.append(":::");
		
		// The separator left after the last feature does no harm when parsing, since the split in
		// License(String) drops it.
		if(features != null && features.size() > 0){
			for(int i=0; i<features.size(); i++){
				LicenseFeature feature = features.get(i);
				sb.append(feature.toString());
				sb.append(":::");
			}
		}
		return sb.toString();
	}

	public String toStringToWrite() {

		StringBuilder sb = new StringBuilder("Organization: ");
		sb.append(orgName);
		sb.append("\n");
		sb.append("MAC address: ");
		sb.append(machineAddress);
		sb.append("\n");

		if(features != null && features.size() > 0) {
			for(int i=1; i<=features.size(); i++) {
				sb.append("Feature " + i + ": ");
				LicenseFeature feature = features.get(i-1);
				sb.append(feature.toStringToWrite());
				sb.append("\n");
			}
		}

		return sb.toString();
	}
	
	public List<LicenseFeature> getFeatures() {
		return features;
	}

	public void setFeatures(List<LicenseFeature> features) {
		this.features = features;
	}
	
	/**
	 * Needs a non-null list. The no-argument and three-argument constructors always provide one;
	 * the string constructor does so only when the string holds at least one feature.
	 */
	public void addFeature(LicenseFeature feature){
		features.add(feature);
	}

	public String getMachineAddress() {
		return machineAddress;
	}

	public void setMachineAddress(String machineID) {
		this.machineAddress = machineID;
	}

	public String getOrgName() {
		return orgName;
	}

	public void setOrgName(String orgName) {
		this.orgName = orgName;
	}


}
