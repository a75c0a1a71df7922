package com.evvitix.mbc2ndscreenandroid.model.json.grid;

/**
 * A TV channel: in the channels feed with its logo, in the grid feed with its programs.
 */
public class Channel {

	/**
	 * Separates id and logo in the one-line form of toString and fromString.
	 */
	private static final String SEPARATOR = "\t";

	private String id;
	private String title;
	private String logoUrl;
	private Programs programs;

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getLogoUrl() {
		return logoUrl;
	}

	public void setLogoUrl(String logoUrl) {
		this.logoUrl = logoUrl;
	}

	public Programs getPrograms() {
		return programs;
	}

	/**
	 * One line holding the id and the logo URL, read back by fromString. A missing logo is written
	 * as nothing after the separator.
	 */
	@Override
	public String toString() {
		return id + SEPARATOR + (logoUrl == null ? "" : logoUrl);
	}

	/**
	 * Reads a line written by toString. Returns null for a null or empty line, or one without an
	 * id; an empty logo comes back as null.
	 */
	public static Channel fromString(String line) {
		if (line == null) {
			return null;
		}
		int index = line.indexOf(SEPARATOR);
		if (index <= 0) {
			return null;
		}
		Channel channel = new Channel();
		channel.id = line.substring(0, index);
		String logo = line.substring(index + SEPARATOR.length());
		channel.logoUrl = logo.isEmpty() ? null : logo;
		return channel;
	}
}
