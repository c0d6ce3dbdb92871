/*
 * Two booleans saying whether IMAP and POP are enabled; both default to false, the same values
 * PolicyData gives its fallback entry.
 */
package app.devicepolicy;

public class PopImapFlag {

	public boolean isImapEnabled() {
		return imapEnabled;
	}

	public boolean isPopEnabled() {
		return popEnabled;
	}

	public void setImapEnabled(boolean imapEnabled) {
		this.imapEnabled = imapEnabled;
	}

	public void setPopEnabled(boolean popEnabled) {
		this.popEnabled = popEnabled;
	}

	boolean imapEnabled;

	boolean popEnabled;
}
