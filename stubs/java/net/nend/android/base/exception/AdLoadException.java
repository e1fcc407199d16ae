// Stand-in for the nend SDK (AdLoadException): an ad that could not be loaded.
package net.nend.android.base.exception;

public class AdLoadException extends Exception {
	public AdLoadException(String message) {
		super(message);
	}
}
