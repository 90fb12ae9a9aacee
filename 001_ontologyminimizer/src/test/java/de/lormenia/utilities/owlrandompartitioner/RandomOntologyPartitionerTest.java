/*
 * Builds the chain C0 ⊑ C1 … C8 ⊑ C9, puts the first two links in the base and the other seven in
 * the ontology, then deals them into three partitions. It checks that every partition holds the
 * base and that the learned axioms are split without overlap or loss.
 */
package de.lormenia.utilities.owlrandompartitioner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.semanticweb.owlapi.apibinding.OWLManager;
import org.semanticweb.owlapi.model.IRI;
import org.semanticweb.owlapi.model.OWLAxiom;
import org.semanticweb.owlapi.model.OWLDataFactory;
import org.semanticweb.owlapi.model.OWLOntology;
import org.semanticweb.owlapi.model.OWLOntologyManager;

public class RandomOntologyPartitionerTest {

	@Test
	public void dealsEachAxiomToOnePartitionBesideTheBase() throws Exception {
		OWLOntologyManager manager = OWLManager.createOWLOntologyManager();
		OWLDataFactory factory = manager.getOWLDataFactory();
		Set<OWLAxiom> baseAxioms = new HashSet<OWLAxiom>();
		Set<OWLAxiom> learned = new HashSet<OWLAxiom>();
		// i runs 0 to 8, giving nine axioms; i < 2 sends two of them to the base and seven to
		// learned.
		for (int i = 0; i < 9; i++) {
			OWLAxiom axiom = factory.getOWLSubClassOfAxiom(factory.getOWLClass(IRI.create("http://example.org/C" + i)),
					factory.getOWLClass(IRI.create("http://example.org/C" + (i + 1))));
			(i < 2 ? baseAxioms : learned).add(axiom);
		}
		OWLOntology base = manager.createOntology(baseAxioms);
		OWLOntology ontology = manager.createOntology(learned);
		// The ontology also holds the base axioms, so the partitioner must subtract them before
		// dealing.
		manager.addAxioms(ontology, baseAxioms);

		Set<OWLOntology> partitions = new RandomOntologyPartitioner(ontology, base).partition(3);
		assertEquals(3, partitions.size());
		Set<OWLAxiom> dealt = new HashSet<OWLAxiom>();
		for (OWLOntology partition : partitions) {
			// Partitions must be created in the manager of the partitioned ontology.
			assertTrue(manager.contains(partition.getOntologyID()));
			Set<OWLAxiom> share = new HashSet<OWLAxiom>(partition.getAxioms());
			assertTrue(share.containsAll(baseAxioms));
			share.removeAll(baseAxioms);
			// seven axioms in three shares
			assertTrue(share.size() == 2 || share.size() == 3);
			assertTrue(Collections.disjoint(dealt, share));
			dealt.addAll(share);
		}
		// Together with the disjointness check, this means each learned axiom went to exactly one
		// partition.
		assertEquals(learned, dealt);
	}
}
