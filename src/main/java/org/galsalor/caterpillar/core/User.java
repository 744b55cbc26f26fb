/*
 * Holds the single application user's profile, loaded from and saved to Storage. On first run the
 * constructor stamps an installation date and stores the record. Setters raise a dirty flag only
 * on a real change, and save writes to Storage only while that flag is set, then clears it.
 */
package org.galsalor.caterpillar.core;

import java.util.Date;

public class User {
	private static User instance;

	public static synchronized User getInstance() {
		if (instance == null)
			instance = new User();
		return instance;
	}

	protected String email;
	protected String name;
	protected Date installationDate;
	protected boolean registered;
	protected boolean updated;

	protected User() {
		Storage.getInstance().initializeUser(this);
		if (getInstallationDate() == null || getInstallationDate().getTime() == 0) {
			setInstallationDate(new Date());
			setRegistered(false);
			Storage.getInstance().store(this);
		}
		// Clears the flag last so values filled in by Storage, or the first-run defaults, do not
		// count as unsaved edits.
		updated = false;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		if (this.email == null || !this.email.equalsIgnoreCase(email)) {
			this.email = email;
			updated = true;
		}
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		if (name != this.name) {
			this.name = name;
			updated = true;
		}
	}

	public boolean isRegistered() {
		if ((System.getProperty("overrideRegistrationCheck") != null) && System.getProperty("overrideRegistrationCheck").equals("true")) {
			return true;
		}
		return registered;
	}

	public void setRegistered(boolean registered) {
		if (registered != this.registered) {
			this.registered = registered;
			updated = true;
		}
	}

	public synchronized void save() {
		if (updated) {
			Storage.getInstance().store(this);
			updated = false;
		}
	}

	public Date getInstallationDate() {
		return installationDate;
	}

	public void setInstallationDate(Date installationDate) {
		this.installationDate = installationDate;
	}

	public double getDaysSinceInstall() {
		// Long arithmetic: the division truncates before widening to double, so 36 hours elapsed
		// (129,600,000 ms) gives 1.0, not 1.5.
		double days = (System.currentTimeMillis() - installationDate.getTime()) / 1000 // seconds
				/
				60 // minutes
				/
				60 // hours
				/
				24; // days

		return days;
	}

}
