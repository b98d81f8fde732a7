/*
 * A Swing window for entering an organization name, a server address and, for each of four fixed
 * features, two expiry dates and a user count. It builds a License from these and passes it to
 * LicenseUtil.createLicenseFile. The constructor lays out one grid row per group of fields, and
 * each button gets its own anonymous listener that dispatches on the action command. On Generate,
 * each selected feature row is checked and converted by populateFeature, then the address and
 * organization are checked. The first failure shows a dialog and stops without creating anything.
 */
package com.peldetia.geodatafy.license;

import java.awt.Dimension;
import java.awt.GraphicsConfiguration;
import java.awt.GridLayout;
import java.awt.HeadlessException;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.ParseException;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class LicenseKeyGeneratorUI extends JFrame implements ActionListener {


	private static final long serialVersionUID = 1L;

	/**
	 * Parent for every message dialog and the window disposed on Cancel. main replaces this
	 * initial instance with the one it displays.
	 */
	private static LicenseKeyGeneratorUI frame = new LicenseKeyGeneratorUI();

	/**
	 * These exact strings become LicenseFeature names and so end up in the license string.
	 */
	public static final String CORE = "Geodatafy Core";
	public static final String INSIGHT_SUB_SURFACE_VIEWER = "Insight Subsurface Viewer";
	public static final String INSIGHT_SPOTFIRE = "Insight Spotfire";
	public static final String INSIGHT_POWER_BI = "Insight Power BI";

	JTextField orgName = new JTextField();
	JTextField macID = new JTextField();

	/**
	 * Row 1 belongs to CORE, and rows 2 to 4 follow the order of the constants above. Each row's
	 * checkbox decides whether its three text fields are read on Generate.
	 */
	JCheckBox checkBox1 = new JCheckBox();
	JTextField licenseExpDate1 = new JTextField();
	JTextField maintExpDate1 = new JTextField();
	JTextField numUsers1 = new JTextField();

	JCheckBox checkBox2 = new JCheckBox();
	JTextField licenseExpDate2 = new JTextField();
	JTextField maintExpDate2 = new JTextField();
	JTextField numUsers2 = new JTextField();

	JCheckBox checkBox3 = new JCheckBox();
	JTextField licenseExpDate3 = new JTextField();
	JTextField maintExpDate3 = new JTextField();
	JTextField numUsers3 = new JTextField();

	JCheckBox checkBox4 = new JCheckBox();
	JTextField licenseExpDate4 = new JTextField();
	JTextField maintExpDate4 = new JTextField();
	JTextField numUsers4 = new JTextField();

	//Exp. Date -> Expiry Date


	public LicenseKeyGeneratorUI() throws HeadlessException {
		super();

		setSize(500, 400);

		// Zero rows and one column let the grid grow by one full-width row per added panel, each
		// given equal height.
		GridLayout layout = new GridLayout(0,1);
		setLayout(layout);

		JPanel topPanel = new JPanel();

		JLabel org = new JLabel("Name of the organization:");
		org.setPreferredSize(new Dimension(200,20));
		orgName.setPreferredSize(new Dimension(300,20));
		topPanel.add(org);
		topPanel.add(orgName);

		JPanel macPanel = new JPanel();

		JLabel mac = new JLabel("MAC address of the server:");
		mac.setPreferredSize(new Dimension(200,20));
		macID.setPreferredSize(new Dimension(300,20));

		macPanel.add(mac);
		macPanel.add(macID);


		// Heading widths 20, 150, 130, 140 and 60 match the checkbox, name and three field widths
		// of each feature row, so the columns line up.
		JPanel featureHeadingPanel = new JPanel();

		JLabel empty = new JLabel();
		empty.setPreferredSize(new Dimension(20,20));

		JLabel feature = new JLabel("FEATURE");
		feature.setPreferredSize(new Dimension(150,20));

		JLabel licenseExpDate = new JLabel("License Exp. Date");
		licenseExpDate.setPreferredSize(new Dimension(130,20));

		JLabel maintExpDate = new JLabel("Maintenance Exp. Date");
		maintExpDate.setPreferredSize(new Dimension(140,20));

		JLabel numUsers = new JLabel("# of users");
		numUsers.setPreferredSize(new Dimension(60,20));

		featureHeadingPanel.add(empty);
		featureHeadingPanel.add(feature);
		featureHeadingPanel.add(licenseExpDate);
		featureHeadingPanel.add(maintExpDate);
		featureHeadingPanel.add(numUsers);

		JPanel featurePanel1 = new JPanel();

		// The CORE row is selected and disabled, so the user cannot untick it and its fields are
		// always checked on Generate.
		checkBox1.setPreferredSize(new Dimension(20, 20));
		checkBox1.setSelected(true);
		checkBox1.setEnabled(false);
		JLabel feature1 = new JLabel(CORE);
		feature1.setPreferredSize(new Dimension(150,20));
		licenseExpDate1.setPreferredSize(new Dimension(130,20));
		maintExpDate1.setPreferredSize(new Dimension(140,20));
		numUsers1.setPreferredSize(new Dimension(60,20));

		featurePanel1.add(checkBox1);
		featurePanel1.add(feature1);
		featurePanel1.add(licenseExpDate1);
		featurePanel1.add(maintExpDate1);
		featurePanel1.add(numUsers1);

		JPanel featurePanel2 = new JPanel();

		checkBox2.setPreferredSize(new Dimension(20, 20));
		checkBox2.setSelected(false);
		checkBox2.setEnabled(true);
		JLabel feature2 = new JLabel(INSIGHT_SUB_SURFACE_VIEWER);
		feature2.setPreferredSize(new Dimension(150,20));
		licenseExpDate2.setPreferredSize(new Dimension(130,20));
		maintExpDate2.setPreferredSize(new Dimension(140,20));
		numUsers2.setPreferredSize(new Dimension(60,20));

		featurePanel2.add(checkBox2);
		featurePanel2.add(feature2);
		featurePanel2.add(licenseExpDate2);
		featurePanel2.add(maintExpDate2);
		featurePanel2.add(numUsers2);

		JPanel featurePanel3 = new JPanel();

		checkBox3.setPreferredSize(new Dimension(20, 20));
		checkBox3.setSelected(false);
		checkBox3.setEnabled(true);
		JLabel feature3 = new JLabel(INSIGHT_SPOTFIRE);
		feature3.setPreferredSize(new Dimension(150,20));
		licenseExpDate3.setPreferredSize(new Dimension(130,20));
		maintExpDate3.setPreferredSize(new Dimension(140,20));
		numUsers3.setPreferredSize(new Dimension(60,20));

		featurePanel3.add(checkBox3);
		featurePanel3.add(feature3);
		featurePanel3.add(licenseExpDate3);
		featurePanel3.add(maintExpDate3);
		featurePanel3.add(numUsers3);

		JPanel featurePanel4 = new JPanel();

		checkBox4.setPreferredSize(new Dimension(20, 20));
		checkBox4.setSelected(false);
		checkBox4.setEnabled(true);
		JLabel feature4 = new JLabel(INSIGHT_POWER_BI);
		feature4.setPreferredSize(new Dimension(150,20));
		licenseExpDate4.setPreferredSize(new Dimension(130,20));
		maintExpDate4.setPreferredSize(new Dimension(140,20));
		numUsers4.setPreferredSize(new Dimension(60,20));

		featurePanel4.add(checkBox4);
		featurePanel4.add(feature4);
		featurePanel4.add(licenseExpDate4);
		featurePanel4.add(maintExpDate4);
		featurePanel4.add(numUsers4);

		
		// A blank grid row that separates the feature rows from the buttons.
		JPanel emptyPanel = new JPanel();
		
		JPanel buttonPanel = new JPanel();
		
		JButton ok = new JButton("Generate");
		JButton cancel = new JButton("Cancel");
		
		buttonPanel.add(ok);
		buttonPanel.add(cancel);
		// The listener tells the buttons apart by action command, which for a JButton defaults to
		// its label. Renaming "Generate" or "Cancel" means changing the matching string in the
		// listener too.
		addActionListener(ok);
		addActionListener(cancel);

		add(topPanel);
		add(macPanel);
		add(featureHeadingPanel);
		add(featurePanel1);
		add(featurePanel2);
		add(featurePanel3);
		add(featurePanel4);
		add(emptyPanel);
		add(buttonPanel);
	}

	private void addActionListener(JButton button) {
		button.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent ae) {

				if(ae.getActionCommand().equals("Generate")){
					License license = new License();
					String msg = "";

					System.out.println("Generate clicked");
					// Rows are read from 4 down to 1, so the license's feature list always ends
					// with CORE. For example, ticking only row 2 gives the order
					// INSIGHT_SUB_SURFACE_VIEWER, CORE. A new feature object is made per row and
					// added only once populateFeature returns OK.
					if(checkBox4.isSelected()){
						LicenseFeature feature = new LicenseFeature();
						feature.setName(INSIGHT_POWER_BI);
						msg = populateFeature(numUsers4, licenseExpDate4, maintExpDate4, feature);
						if(!msg.startsWith("OK")) {
							JOptionPane.showMessageDialog(frame, "Feature 4: " + msg);
							return;
						}
						license.addFeature(feature);
					}
					if(checkBox3.isSelected()){
						LicenseFeature feature = new LicenseFeature();
						feature.setName(INSIGHT_SPOTFIRE);
						msg = populateFeature(numUsers3, licenseExpDate3, maintExpDate3, feature);
						if(!msg.startsWith("OK")) {
							JOptionPane.showMessageDialog(frame, "Feature 3: " + msg);
							return;
						}
						license.addFeature(feature);
					}
					if(checkBox2.isSelected()){
						LicenseFeature feature = new LicenseFeature();
						feature.setName(INSIGHT_SUB_SURFACE_VIEWER);
						msg = populateFeature(numUsers2, licenseExpDate2, maintExpDate2, feature);
						if(!msg.startsWith("OK")) {
							JOptionPane.showMessageDialog(frame, "Feature 2: " + msg);
							return;
						}
						license.addFeature(feature);
					}					
					if(checkBox1.isSelected()){
						LicenseFeature feature = new LicenseFeature();
						feature.setName(CORE);
						msg = populateFeature(numUsers1, licenseExpDate1, maintExpDate1, feature);
						if(!msg.startsWith("OK")) {
							JOptionPane.showMessageDialog(frame, "Feature 1: " + msg);
							return;
						}
						license.addFeature(feature);
					}	
					// Address and organization are checked only after all selected features pass,
					// and both are trimmed before being stored.
					if(macID.getText().trim().isEmpty()) {
						msg = "Enter value in MAC address of the server";
						JOptionPane.showMessageDialog(frame, msg);
						return;
					}
					license.setMachineAddress(macID.getText().trim());
					
					if(orgName.getText().trim().isEmpty()) {
						msg = "Enter value in Name of the organization";
						JOptionPane.showMessageDialog(frame, msg);
						return;
					}
					license.setOrgName(orgName.getText().trim());
					
					// Reached only when every check above succeeded. The license then holds the
					// trimmed address and name plus each selected feature.
					LicenseUtil.createLicenseFile(license);

				}			
				
				// Closes the window and then ends the whole JVM.
				if(ae.getActionCommand().equals("Cancel")){
					System.out.println("Cancel clicked");
					frame.dispose();
					System.exit(0);
				}
			}

			
		});
		
	}

	/**
	 * Returns "OK" or a message naming the first bad field, filling the feature as it goes: users
	 * first, then license date, then maintenance date. A failure may leave earlier values set,
	 * which does no harm because the caller then drops the feature. Input is not trimmed, so " 5"
	 * in the user field fails Integer.parseInt, as does an empty field.
	 */
	private String populateFeature(JTextField userField, JTextField licenseExpDateField, JTextField maintExpDateField, 
			LicenseFeature feature) {
		String msg = "OK";
		try {
			String users = userField.getText();
			feature.setNumberOfUsers(Integer.parseInt(users));
			String licExp = licenseExpDateField.getText();
			// Each date string is parsed twice, once for the console log and once for the setter.
			// Either parse failing lands in the ParseException branch.
			System.out.println("The license expiry date is: " + LicenseUtil.FORMATTER.parse(licExp));
			feature.setLicenseExpiryDate(LicenseUtil.FORMATTER.parse(licExp));
			String maintExp = maintExpDateField.getText();
			System.out.println("The maintenance expiry date is: " + LicenseUtil.FORMATTER.parse(maintExp));
			feature.setMaintenanceExpiryDate(LicenseUtil.FORMATTER.parse(maintExp));


		} catch (NumberFormatException nfe) {
			msg = "Enter integer in # of users";

		} catch (ParseException pe) {
			msg = "Enter valid date in MMM/dd/yyyy format";
		}
		return msg;
	}

	public void actionPerformed(ActionEvent e) {

	}

	/**
	 * The remaining constructors set up only the JFrame itself and add none of the form's
	 * components or listeners.
	 */
	public LicenseKeyGeneratorUI(GraphicsConfiguration gc) {
		super(gc);
	}

	public LicenseKeyGeneratorUI(String title) throws HeadlessException {
		super(title);
	}

	public LicenseKeyGeneratorUI(String title, GraphicsConfiguration gc) {
		super(title, gc);
	}

	public static void main(String[] args) throws ParseException {

		// pack sizes the window to the panels' preferred sizes, replacing the 500 by 400 set in
		// the constructor. The location is applied after the window is shown.
		frame = new LicenseKeyGeneratorUI();

		frame.setTitle("Geodatafy License Generator");
		frame.pack();
		frame.setResizable(false);
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		frame.setVisible(true);
		frame.setLocation(300, 200);
	}
}
