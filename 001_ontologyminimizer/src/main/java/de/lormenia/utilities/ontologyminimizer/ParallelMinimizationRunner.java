/*
 * Runnable that runs the shared OntologyMinimizer over one partition on a pool thread and keeps
 * the returned ontology for main to read once the pool has ended. The constructor opens an
 * optional per-runner log file; run passes it to the minimizer and closes it when done. When
 * minimization throws, the generated ontology stays null, and callers fall back to getOntology.
 */
package de.lormenia.utilities.ontologyminimizer;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.semanticweb.owlapi.model.OWLOntology;
import org.semanticweb.owlapi.model.OWLOntologyCreationException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ParallelMinimizationRunner implements Runnable {
	
	private static final Logger log = LoggerFactory.getLogger(ParallelMinimizationRunner.class);
	
	private OntologyMinimizer minimizer;
	private OWLOntology ontology;
	/**
	 * Stays null until startMinimization returns.
	 */
	private OWLOntology generatedOntology;
	/**
	 * Null when no directory was given or the file could not be opened; minimization then runs
	 * with a null stream.
	 */
	private OutputStream stream;
	private String runnerId;

	public ParallelMinimizationRunner(String runnerId, OntologyMinimizer minimizer, OWLOntology ontology, File removedAxiomsDir) {
		if (removedAxiomsDir != null) {
			try {
				// The log is named after the runner id, e.g. id "3" gives "3.log" in the given
				// directory.
				this.stream = new FileOutputStream(removedAxiomsDir.getAbsolutePath() + File.separator + runnerId + ".log");
			} catch (FileNotFoundException e) {
				log.error("Unable to create stream for removed axiom log", e);
			}
		}
		
		this.minimizer = minimizer;
		this.ontology = ontology;
		this.runnerId = runnerId;
	}
	
	/**
	 * @see java.lang.Runnable#run()
	 */
	@Override
	public void run() {
		try {
			long startTime = System.nanoTime();
			log.info("Starting minimization in runner {}", runnerId);
			this.generatedOntology = minimizer.startMinimization(ontology, this.runnerId, stream);
			log.info("Runner {} finished in {} msec", runnerId, (System.nanoTime() - startTime) / 1000000);
		} catch (OWLOntologyCreationException e) {
			// The checked exception is wrapped because run cannot throw it; under execute this
			// ends only this task.
			throw new RuntimeException(e);
		} finally {
			try {
				// The runner owns its log stream and closes it whether minimization succeeded or
				// threw.
				if (this.stream != null) {
					this.stream.close();
				}
			} catch (IOException e) {
				log.error("Error closing log stream", e);
			}
		}
		
	}
	
	/**
	 * @return the runnerId
	 */
	public String getRunnerId() {
		return runnerId;
	}

	public OWLOntology getOntology() {
		return ontology;
	}

	public OWLOntology getGeneratedOntology() {
		return generatedOntology;
	}

}
