/*
 * Checked exception for minimization failures, with the four standard Exception constructors.
 */
package de.lormenia.utilities.ontologyminimizer;

public class OntologyMinimizationException extends Exception {

	public OntologyMinimizationException(Throwable cause) {
		super(cause);
	}

	public OntologyMinimizationException(String message, Throwable cause) {
		super(message, cause);
	}

	public OntologyMinimizationException(String message) {
		super(message);
	}

	public OntologyMinimizationException() {
		super();
	}

}
