/*
 * Command-line entry point that splits a coherent ontology into random partitions, runs one shared
 * OntologyMinimizer over each partition in parallel, then runs it once more over the union of the
 * results. The minimizer is built from the annotated ontology and the confidence IRIs before that
 * ontology is dropped from the manager. Each partition goes to a ParallelMinimizationRunner on a
 * fixed thread pool. Once the pool has ended, main gathers each runner's generated ontology, or
 * its input partition when there is none, merges their axioms into a new ontology, makes the final
 * pass and saves the result as RDF/XML. Snapshots and removed-axiom logs are written only when
 * their directories are given.
 */
package de.lormenia.utilities.ontologyminimizer;

import de.lormenia.utilities.owlrandompartitioner.RandomOntologyPartitioner;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.CommandLineParser;
import org.apache.commons.cli.HelpFormatter;
import org.apache.commons.cli.OptionBuilder;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.ParseException;
import org.apache.commons.cli.PosixParser;
import org.semanticweb.owlapi.apibinding.OWLManager;
import org.semanticweb.owlapi.io.RDFXMLOntologyFormat;
import org.semanticweb.owlapi.model.OWLOntology;
import org.semanticweb.owlapi.model.OWLOntologyManager;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MainParallel {
	
	private static final Logger log = LoggerFactory.getLogger(MainParallel.class);

	/**
	 * Argument errors print the usage and return normally, while a file that cannot be opened or a
	 * failed save is reported on stderr and rethrown out of main.
	 */
	public static void main(String[] args) throws Exception {
		CommandLineParser parser = new PosixParser();
		Options options = new Options();
		
		options.addOption("h", "help", false, "shows this help message");
		
		// OptionBuilder holds its settings in static state that create() consumes and then resets,
		// so each block of calls must end in create() before the next option is begun.
		OptionBuilder.withLongOpt("coherent");
		OptionBuilder.isRequired();
		OptionBuilder.withDescription("coherent ontology to minimize");
		OptionBuilder.hasArg();
		OptionBuilder.withArgName("FILENAME");
		options.addOption(OptionBuilder.create("c"));
		
		OptionBuilder.withLongOpt("annotated");
		OptionBuilder.isRequired();
		OptionBuilder.withDescription("annotated ontology to retrieve confidence values from");
		OptionBuilder.hasArg();
		OptionBuilder.withArgName("FILENAME");
		options.addOption(OptionBuilder.create("a"));
		
		OptionBuilder.withLongOpt("output");
		OptionBuilder.isRequired();
		OptionBuilder.withDescription("file to write generated ontology to");
		OptionBuilder.hasArg();
		OptionBuilder.withArgName("FILENAME");
		options.addOption(OptionBuilder.create("o"));
		
		OptionBuilder.withLongOpt("snapshot");
		OptionBuilder.withDescription("directory to write snapshots to");
		OptionBuilder.hasArg();
		OptionBuilder.withArgName("DIRECTORY");
		options.addOption(OptionBuilder.create("s"));
		
		OptionBuilder.withLongOpt("confiri");
		OptionBuilder.withDescription("IRIs of confidence annotations");
		OptionBuilder.hasArgs();
		OptionBuilder.withArgName("IRI");
		options.addOption(OptionBuilder.create("conf"));
		
		OptionBuilder.withLongOpt("log");
		OptionBuilder.hasArg();
		OptionBuilder.withDescription("directory to write removed axioms to");
		OptionBuilder.withArgName("DIRECTORY");
		options.addOption(OptionBuilder.create("l"));
		
		OptionBuilder.withLongOpt("threads");
		OptionBuilder.hasArg();
		OptionBuilder.isRequired();
		OptionBuilder.withDescription("maximum number of parallel minimization threads");
		OptionBuilder.withArgName("NUM");
		options.addOption(OptionBuilder.create("t"));
		
		OptionBuilder.withLongOpt("parallel");
		OptionBuilder.hasArg();
		OptionBuilder.withDescription("number of partitions per step");
		OptionBuilder.withArgName("NUM");
		options.addOption(OptionBuilder.create("n"));
		
		OptionBuilder.withLongOpt("base");
		OptionBuilder.isRequired();
		OptionBuilder.withDescription("file containing base ontology");
		OptionBuilder.hasArgs();
		OptionBuilder.withArgName("FILENAME");
		options.addOption(OptionBuilder.create("b"));
		
		FileInputStream annotatedStream = null;
		FileInputStream coherentStream = null;
		FileOutputStream outputStream = null;
		FileOutputStream logStream = null;
		try {
			// Parsing also checks the options marked required (c, a, o, t, b), so a missing one
			// throws a ParseException and ends in the usage output below.
			CommandLine line = parser.parse(options, args);
			
			// Since required options are checked during parsing, a lone -h without them fails
			// there first and still gets the usage from the ParseException handler.
			if (line.hasOption("h")) {
				HelpFormatter formatter = new HelpFormatter();
				formatter.printHelp(MainParallel.class.getCanonicalName(), options);
				System.exit(0);
			}
			
			// A non-numeric value throws NumberFormatException, which none of the handlers here
			// catch, and a value below 1 is rejected later by newFixedThreadPool.
			int maxThreads = Integer.parseInt(line.getOptionValue("t"));
			// Four partitions are used unless -n overrides it.
			int numPartitions = 4;
			
			if (line.hasOption("n")) {
				numPartitions = Integer.parseInt(line.getOptionValue("n"));
			}
			
			// All three streams are opened before any loading, so the output file is created or
			// emptied even if later steps fail.
			annotatedStream = new FileInputStream(line.getOptionValue("a"));
			coherentStream = new FileInputStream(line.getOptionValue("c"));
			outputStream = new FileOutputStream(line.getOptionValue("o"));
			
			// getOptionValues returns null when -conf is absent, and only then are the two default
			// annotation IRIs used.
			String[] iriStrings = line.getOptionValues("conf");
			if (iriStrings == null) {
				iriStrings = new String[2];
				iriStrings[0] = "http://ki.informatik.uni-mannheim.de/gold-miner/annotations#confidence";
				iriStrings[1] = "http://www.dl-learner.org/enrichment.owl#confidence";
			}
			
			OWLOntologyManager manager = OWLManager.createOWLOntologyManager();
			OWLOntology annotatedOntology = manager.loadOntologyFromOntologyDocument(annotatedStream);
			
			OntologyMinimizer minimizer = new OntologyMinimizer(annotatedOntology, iriStrings);
			File snapshotDir = null;
			if (line.hasOption("s")) {
				snapshotDir = new File(line.getOptionValue("s"));
				minimizer.setSnapShotDir(snapshotDir);
			}
			
			File removedAxiomDir = null;
			if (line.hasOption("l")) {
				removedAxiomDir = new File(line.getOptionValue("l"));
			}			
			
			// The annotated ontology leaves the manager only after the minimizer has been built
			// from it.
			manager.removeOntology(annotatedOntology);
			manager.getOWLDataFactory().purge();
			
			OWLOntology coherentOntology = manager.loadOntologyFromOntologyDocument(coherentStream);
			// getOptionValue returns only the first value, so only the first file given to -b is
			// loaded.
			OWLOntology baseOntology = manager.loadOntologyFromOntologyDocument( new File(line.getOptionValue("b")) );
			
			// Create partitions
			RandomOntologyPartitioner partitioner = new RandomOntologyPartitioner(coherentOntology, baseOntology);
			// The same start time is reused for the total at the end, so loading the ontologies is
			// not counted there.
			long startTime = System.nanoTime();
			log.info("Starting creation of {} partitions at {}", numPartitions, startTime);
			Set<OWLOntology> partitions = partitioner.partition(numPartitions);
			// Integer division truncates, e.g. 2,900,000,000 ns logs as 2 secs.
			log.info("Done creating partitions, took {} secs", (System.nanoTime() - startTime) / 1000000000);
			
			// Start minimizing
			// Fixed thread pool limited to the requested maximum number of threads
			ExecutorService executor = Executors.newFixedThreadPool(maxThreads);
			// Runners are kept so their results can be read after the pool has ended; HashSet
			// order is unspecified, so the merge order is not fixed.
			Set<ParallelMinimizationRunner> runners = new HashSet<ParallelMinimizationRunner>(partitions.size());
			
			// Ids run 0, 1, 2… and name both the snapshot files and each runner's removed-axiom
			// log.
			int runnerId = 0;
			try {
				for (OWLOntology partition : partitions) {
					if (snapshotDir != null) {
						// A partition snapshot is saved before its runner is submitted; a failed
						// save leaves the loop, and the finally below still shuts the pool down.
						FileOutputStream out = new FileOutputStream(snapshotDir.getAbsolutePath() + File.separator + "partition" + runnerId + ".owl");
						manager.saveOntology(partition, new RDFXMLOntologyFormat(), out);
						out.close();
					}
					// The runner opens its own "<id>.log" in the removed-axiom directory when one
					// is given.
					ParallelMinimizationRunner runner = new ParallelMinimizationRunner(String.valueOf(runnerId), minimizer, partition, removedAxiomDir);
					runners.add(runner);
					executor.execute(runner);
					runnerId++;
				}
			} finally {
				// shutdown() accepts no new tasks, also when a snapshot fails, so the pool's threads
				// end. awaitTermination with Long.MAX_VALUE days in effect waits until every runner
				// has ended.
				executor.shutdown();
			}
			
			log.info("Waiting for all threads to finish");
			executor.awaitTermination(Long.MAX_VALUE, TimeUnit.DAYS);
			log.info("All threads finished");
			
			// Merge all ontologies again
			OWLOntology merged = manager.createOntology();
			for (ParallelMinimizationRunner runner : runners) {
				// getGeneratedOntology is null for a runner whose minimization threw; its partition
				// is merged as it is.
				OWLOntology generated = runner.getGeneratedOntology() != null ? runner.getGeneratedOntology() : runner.getOntology();
				if (snapshotDir != null) {
					FileOutputStream out = new FileOutputStream(snapshotDir.getAbsolutePath() + File.separator + "partition_mini_" + runner.getRunnerId() + ".owl");
					manager.saveOntology(generated, new RDFXMLOntologyFormat(), out);
					out.close();
				}				
				// An ontology holds its axioms as a set, so an axiom that appears in several
				// partitions is added only once.
				manager.addAxioms(merged, generated.getAxioms());
			}
			
			if (removedAxiomDir != null) {
				// The final pass logs to merged.log; without -l the stream stays null.
				logStream = new FileOutputStream(removedAxiomDir.getAbsolutePath() + File.separator + "merged.log");
			}
			
			// The same minimizer used by all runners makes one last pass over the merged axioms.
			minimizer.startMinimization(merged, logStream);

			try {
				manager.saveOntology(merged, new RDFXMLOntologyFormat(), outputStream);
			} catch (Exception e) {
				System.err.println("Unable to save generated ontology: " + e.getMessage());
				throw e;
			}
			// Elapsed milliseconds since partitioning began, not since the program started.
			log.info("Finished whole minimization in {} msec", (System.nanoTime() - startTime) / 1000000);			
			
		} catch (ParseException e) {
			// Covers bad syntax and missing required options alike: print the usage and return
			// without an exception.
			System.err.println("Error parsing arguments: " + e.getMessage());
			HelpFormatter formatter = new HelpFormatter();
			formatter.printHelp(MainParallel.class.getCanonicalName(), options);
			return;
		}
		catch (FileNotFoundException e) {
			// Covers the input, output and snapshot files alike; the message goes to stderr and
			// the exception is rethrown.
			System.err.println("Error opening file: " + e.getMessage());
			throw e;
		} finally {
			try {
				// Streams opened before a failure are closed here whichever way main leaves the
				// try.
				if (outputStream != null) { outputStream.close(); }
				if (annotatedStream != null) { annotatedStream.close(); }
				if (coherentStream != null) {coherentStream.close(); }
				if (logStream != null) { logStream.close(); }
			} catch (IOException e) {}
		}
	}
}
