// A small replacement for Cling's (org.teleal.cling) ValidationException, written for this project.
package org.teleal.cling.model;

public class ValidationException extends Exception {
	public ValidationException(String message) {
		super(message);
	}
}
