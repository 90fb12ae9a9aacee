/*
 * Tests OntologyMinimizer on tiny hierarchies over classes A, B and C. They cover four cases: an
 * entailed axiom is removed, lower confidence is tried first, an axiom without a rating always
 * stays, and the runner form minimizes a copy and snapshots it. Every ontology, annotated or
 * tested, lives in the one shared manager.
 */
package de.lormenia.utilities.ontologyminimizer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.semanticweb.owlapi.apibinding.OWLManager;
import org.semanticweb.owlapi.model.IRI;
import org.semanticweb.owlapi.model.OWLAnnotation;
import org.semanticweb.owlapi.model.OWLAxiom;
import org.semanticweb.owlapi.model.OWLClass;
import org.semanticweb.owlapi.model.OWLDataFactory;
import org.semanticweb.owlapi.model.OWLOntology;
import org.semanticweb.owlapi.model.OWLOntologyManager;

public class OntologyMinimizerTest {

	private static final String CONFIDENCE = "http://example.org/confidence";

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private final OWLOntologyManager manager = OWLManager.createOWLOntologyManager();
	private final OWLDataFactory factory = manager.getOWLDataFactory();
	private final OWLClass a = factory.getOWLClass(IRI.create("http://example.org/A"));
	private final OWLClass b = factory.getOWLClass(IRI.create("http://example.org/B"));
	private final OWLClass c = factory.getOWLClass(IRI.create("http://example.org/C"));
	private final OWLAxiom aB = factory.getOWLSubClassOfAxiom(a, b);
	private final OWLAxiom bA = factory.getOWLSubClassOfAxiom(b, a);
	private final OWLAxiom bC = factory.getOWLSubClassOfAxiom(b, c);
	private final OWLAxiom aC = factory.getOWLSubClassOfAxiom(a, c);
	/**
	 * aEqB entails both aB and bA, and aB together with bA entails aEqB, so whichever side is
	 * tried first gets removed.
	 */
	private final OWLAxiom aEqB = factory.getOWLEquivalentClassesAxiom(a, b);

	/** Builds a minimizer from an annotated ontology that rates each axiom with the value after it. */
	private OntologyMinimizer minimizer(Object... ratedAxioms) throws Exception {
		OWLOntology annotated = manager.createOntology();
		// Reads the arguments in axiom/value pairs. An odd count fails at i + 1, and a value that
		// is not a Double literal, such as 1 instead of 1.0, fails the cast.
		for (int i = 0; i < ratedAxioms.length; i += 2) {
			OWLAnnotation confidence = factory.getOWLAnnotation(factory.getOWLAnnotationProperty(IRI.create(CONFIDENCE)),
					factory.getOWLLiteral((Double) ratedAxioms[i + 1]));
			// The confidence sits on an annotated copy; the minimizer keys by the axiom without
			// annotations, so the plain axioms in the tested ontologies still match.
			manager.addAxiom(annotated, ((OWLAxiom) ratedAxioms[i]).getAnnotatedAxiom(Collections.singleton(confidence)));
		}
		return new OntologyMinimizer(annotated, new String[] { CONFIDENCE });
	}

	private OWLOntology ontology(OWLAxiom... axioms) throws Exception {
		return manager.createOntology(set(axioms));
	}

	private Set<OWLAxiom> set(OWLAxiom... axioms) {
		return new HashSet<OWLAxiom>(Arrays.asList(axioms));
	}

	@Test
	public void removesEntailedAxiomAndKeepsTheRest() throws Exception {
		OWLOntology ontology = ontology(aB, bC, aC);
		ByteArrayOutputStream removed = new ByteArrayOutputStream();
		// Trace: the candidates are sorted aC(0.5), bC(0.8), aB(0.9). aC is entailed by aB and bC,
		// so it goes. bC is not entailed by aB alone, and aB is not entailed by bC alone, so both
		// are added back.
		minimizer(aB, 0.9, bC, 0.8, aC, 0.5).startMinimization(ontology, removed);
		assertEquals(set(aB, bC), ontology.getAxioms());
		assertEquals(aC + "\t0.5\n", removed.toString("UTF-8"));
	}

	@Test
	public void lowerConfidenceGoesFirst() throws Exception {
		OWLOntology ontology = ontology(aEqB, aB, bA);
		// aB and bA tie at 0.3, and each is still entailed by aEqB when tried, so both go. aEqB is
		// then tried against an empty ontology and stays.
		minimizer(aEqB, 0.9, aB, 0.3, bA, 0.3).startMinimization(ontology, null);
		assertEquals(set(aEqB), ontology.getAxioms());

		ontology = ontology(aEqB, aB, bA);
		// Here aEqB(0.3) is tried first and goes, since aB and bA entail it. aB and bA then do not
		// entail each other, so both stay.
		minimizer(aEqB, 0.3, aB, 0.9, bA, 0.9).startMinimization(ontology, null);
		assertEquals(set(aB, bA), ontology.getAxioms());
	}

	@Test
	public void entailedAxiomWithoutConfidenceStays() throws Exception {
		OWLOntology ontology = ontology(aB, bC, aC);
		// aC has no rating, so it is never a candidate even though it is entailed. Neither aB nor
		// bC follows from the other two axioms, so nothing is removed.
		minimizer(aB, 0.9, bC, 0.8).startMinimization(ontology, null);
		assertEquals(set(aB, bC, aC), ontology.getAxioms());
	}

	@Test
	public void runnerFormMinimizesACopyAndSnapshotsIt() throws Exception {
		OWLOntology ontology = ontology(aB, bC, aC);
		OntologyMinimizer minimizer = minimizer(aB, 0.9, bC, 0.8, aC, 0.5);
		minimizer.setSnapShotDir(folder.getRoot());
		// Runner id "7" yields the snapshot name snapshot_7.owl in the snapshot directory; it is
		// written after aC is removed.
		OWLOntology minimized = minimizer.startMinimization(ontology, "7", null);
		assertEquals(set(aB, bC, aC), ontology.getAxioms());
		assertEquals(set(aB, bC), minimized.getAxioms());
		assertTrue(new File(folder.getRoot(), "snapshot_7.owl").isFile());
	}
}
