package com.lenovo.quickcontrol.ui;

/**
 * The result of a QR scan, built from the scanner's result extras. The screens read only its
 * contents.
 */
public final class IntentResult {
	private final String contents;

	IntentResult(String contents, String formatName, byte[] rawBytes,
			Integer orientation, String errorCorrectionLevel) {
		this.contents = contents;
	}

	/** The scanned text, or null when the scanner gave none. */
	public String getContents() {
		return contents;
	}
}
