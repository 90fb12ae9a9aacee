/*
 * Runs the parallel command-line entry point end to end and checks what it leaves on disk: the
 * minimized ontology, the removed-axiom logs and the snapshot files. Two more tests cover failure
 * paths. If a snapshot cannot be written, the run must end with FileNotFoundException and no pool
 * thread may stay alive. If a required option is missing, the run must print an error and the
 * usage text. Each test writes only into its own TemporaryFolder, so runs cannot see each other's
 * files.
 */
package de.lormenia.utilities.ontologyminimizer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.PrintStream;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.semanticweb.owlapi.apibinding.OWLManager;
import org.semanticweb.owlapi.model.IRI;
import org.semanticweb.owlapi.model.OWLAxiom;
import org.semanticweb.owlapi.model.OWLDataFactory;
import org.semanticweb.owlapi.model.OWLOntology;

public class MainParallelTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private final OWLDataFactory factory = OWLManager.getOWLDataFactory();

	private OWLAxiom subClassOf(String sub, String sup) {
		return factory.getOWLSubClassOfAxiom(factory.getOWLClass(IRI.create("http://example.org/zoo#" + sub)),
				factory.getOWLClass(IRI.create("http://example.org/zoo#" + sup)));
	}

	@Test
	public void minimizesExample() throws Exception {
		File logDir = folder.newFolder("log");
		File snapshotDir = folder.newFolder("snapshot");
		File output = new File(folder.getRoot(), "out.owl");
		// Uses the four ontology options that the usage test also passes, plus -n, -t, the log
		// directory and the snapshot directory, so every output this test checks gets written.
		MainParallel.main(new String[] { "-c", "example/coherent.ofn", "-a", "example/annotated.ofn", "-b", "example/base.ofn",
				"-o", output.getPath(), "-n", "2", "-t", "2", "-l", logDir.getPath(), "-s", snapshotDir.getPath() });

		OWLOntology result = OWLManager.createOWLOntologyManager().loadOntologyFromOntologyDocument(output);
		assertTrue(result.containsAxiom(subClassOf("Dog", "Mammal")));
		assertTrue(result.containsAxiom(subClassOf("Cat", "Mammal")));
		assertTrue(result.containsAxiom(subClassOf("Mammal", "Animal")));
		// Dog ⊑ Animal follows from Dog ⊑ Mammal and Mammal ⊑ Animal, so the example expects only
		// this axiom to go while both premises stay.
		assertFalse(result.containsAxiom(subClassOf("Dog", "Animal")));

		String logs = "";
		// The three logs are joined in a fixed order, so the exact-match assertion below means
		// exactly one removed line across all of them, whichever log holds it.
		for (String name : new String[] { "merged.log", "0.log", "1.log" }) {
			logs += new String(Files.readAllBytes(new File(logDir, name).toPath()), "UTF-8");
		}
		// Expects the axiom, a tab, its confidence and a newline, the line format
		// OntologyMinimizer writes; 0.5 must be the rating this axiom has in the annotated
		// example.
		assertEquals(subClassOf("Dog", "Animal") + "\t0.5\n", logs);
		// Expects one snapshot per partition and one per minimized partition, each named by its
		// index.
		for (String name : new String[] { "partition0.owl", "partition1.owl", "partition_mini_0.owl", "partition_mini_1.owl" }) {
			assertTrue(name, new File(snapshotDir, name).isFile());
		}
	}

	@Test
	public void failedSnapshotEndsThePool() throws Exception {
		File snapshotDir = folder.newFolder("snapshot");
		// partition1.owl cannot be written, so the second partition's snapshot fails after the first runner started
		new File(snapshotDir, "partition1.owl").mkdir();
		try {
			MainParallel.main(new String[] { "-c", "example/coherent.ofn", "-a", "example/annotated.ofn", "-b", "example/base.ofn",
					"-o", new File(folder.getRoot(), "out.owl").getPath(), "-n", "2", "-t", "2", "-s", snapshotDir.getPath() });
			// Reached only if main returns normally, which must not happen here.
			fail();
		} catch (FileNotFoundException e) {
		}
		// Threads from the standard executor factory are named "pool-N-thread-M". Joining each for
		// up to 30 seconds and then asserting that it is dead fails if a failed snapshot leaves
		// workers running.
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			if (thread.getName().startsWith("pool-")) {
				thread.join(30000);
				assertFalse(thread.getName(), thread.isAlive());
			}
		}
	}

	@Test
	public void missingOptionPrintsUsage() throws Exception {
		ByteArrayOutputStream err = new ByteArrayOutputStream();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Both streams are swapped for buffers and restored in the finally block, so a failing
		// call cannot leave later tests writing into these buffers.
		PrintStream oldErr = System.err;
		PrintStream oldOut = System.out;
		System.setErr(new PrintStream(err, true));
		System.setOut(new PrintStream(out, true));
		try {
			// Leaves out -t and the other options that the first test passes; main must return
			// normally here instead of throwing.
			MainParallel.main(new String[] { "-c", "c.owl", "-a", "a.owl", "-b", "b.owl", "-o", "o.owl" });
		} finally {
			System.setErr(oldErr);
			System.setOut(oldOut);
		}
		// startsWith allows more text after the first missing option, so only "t" being reported
		// first is pinned down.
		assertTrue(err.toString(), err.toString().startsWith("Error parsing arguments: Missing required option: t"));
		assertTrue(out.toString().startsWith("usage: " + MainParallel.class.getCanonicalName()));
	}
}
