package de.lormenia.utilities.owlrandompartitioner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.semanticweb.owlapi.model.OWLAxiom;
import org.semanticweb.owlapi.model.OWLOntology;
import org.semanticweb.owlapi.model.OWLOntologyCreationException;
import org.semanticweb.owlapi.model.OWLOntologyManager;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Deals the axioms of an ontology that are not in the base ontology out to random partitions.
 * Every partition also holds all axioms of the base ontology.
 */
public class RandomOntologyPartitioner {

	private static final Logger log = LoggerFactory.getLogger(RandomOntologyPartitioner.class);

	private OWLOntology ontology;
	private OWLOntology base;

	public RandomOntologyPartitioner(OWLOntology ontology, OWLOntology base) {
		this.ontology = ontology;
		this.base = base;
	}

	/**
	 * Creates the partitions in the manager of the partitioned ontology. Their shares of its
	 * axioms differ in size by at most one.
	 */
	public Set<OWLOntology> partition(int numPartitions) throws OWLOntologyCreationException {
		OWLOntologyManager manager = ontology.getOWLOntologyManager();
		List<OWLAxiom> axioms = new ArrayList<OWLAxiom>(ontology.getAxioms());
		axioms.removeAll(base.getAxioms());
		Collections.shuffle(axioms);
		log.info("Dealing {} axioms out to {} partitions", axioms.size(), numPartitions);

		Set<OWLOntology> partitions = new HashSet<OWLOntology>();
		for (int i = 0; i < numPartitions; i++) {
			OWLOntology partition = manager.createOntology(base.getAxioms());
			List<OWLAxiom> share = axioms.subList(i * axioms.size() / numPartitions, (i + 1) * axioms.size() / numPartitions);
			manager.addAxioms(partition, new HashSet<OWLAxiom>(share));
			partitions.add(partition);
		}
		return partitions;
	}
}
