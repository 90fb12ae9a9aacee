package de.lormenia.utilities.ontologyminimizer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.semanticweb.HermiT.Reasoner;
import org.semanticweb.owlapi.apibinding.OWLManager;
import org.semanticweb.owlapi.io.RDFXMLOntologyFormat;
import org.semanticweb.owlapi.model.IRI;
import org.semanticweb.owlapi.model.OWLAnnotation;
import org.semanticweb.owlapi.model.OWLAxiom;
import org.semanticweb.owlapi.model.OWLLiteral;
import org.semanticweb.owlapi.model.OWLOntology;
import org.semanticweb.owlapi.model.OWLOntologyCreationException;
import org.semanticweb.owlapi.model.OWLOntologyManager;
import org.semanticweb.owlapi.model.OWLOntologyStorageException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Removes the axioms that the rest of an ontology entails, trying them from the lowest confidence
 * value to the highest. Only axioms with a confidence value in the annotated ontology are removed.
 */
public class OntologyMinimizer {

	private static final Logger log = LoggerFactory.getLogger(OntologyMinimizer.class);

	// Keyed by the axiom without its annotations. Read only after the constructor.
	private final Map<OWLAxiom, Double> confidences = new HashMap<OWLAxiom, Double>();
	private File snapShotDir;

	/**
	 * Reads the confidence value of each axiom of the annotated ontology from its annotation
	 * whose property IRI is one of confidenceIris.
	 */
	public OntologyMinimizer(OWLOntology annotatedOntology, String[] confidenceIris) {
		Set<IRI> iris = new HashSet<IRI>();
		for (String iri : confidenceIris) {
			iris.add(IRI.create(iri));
		}
		for (OWLAxiom axiom : annotatedOntology.getAxioms()) {
			for (OWLAnnotation annotation : axiom.getAnnotations()) {
				if (iris.contains(annotation.getProperty().getIRI()) && annotation.getValue() instanceof OWLLiteral) {
					double confidence = Double.parseDouble(((OWLLiteral) annotation.getValue()).getLiteral());
					confidences.put(axiom.getAxiomWithoutAnnotations(), confidence);
				}
			}
		}
		log.info("Read {} confidence values", confidences.size());
	}

	public void setSnapShotDir(File snapShotDir) {
		this.snapShotDir = snapShotDir;
	}

	/**
	 * Minimizes a new ontology, in a manager of its own, that holds the axioms of the given one,
	 * so that several runners may call this at once. The given ontology stays as it is.
	 */
	public OWLOntology startMinimization(OWLOntology ontology, String runnerId, OutputStream removedAxiomLog) throws OWLOntologyCreationException {
		OWLOntology minimized = OWLManager.createOWLOntologyManager().createOntology(ontology.getAxioms());
		minimize(minimized, "snapshot_" + runnerId + ".owl", removedAxiomLog);
		return minimized;
	}

	/**
	 * Minimizes the given ontology itself.
	 */
	public void startMinimization(OWLOntology ontology, OutputStream removedAxiomLog) {
		minimize(ontology, "snapshot.owl", removedAxiomLog);
	}

	private void minimize(OWLOntology ontology, String snapShotName, OutputStream removedAxiomLog) {
		OWLOntologyManager manager = ontology.getOWLOntologyManager();
		List<OWLAxiom> candidates = new ArrayList<OWLAxiom>();
		for (OWLAxiom axiom : ontology.getAxioms()) {
			if (confidences.containsKey(axiom.getAxiomWithoutAnnotations())) {
				candidates.add(axiom);
			}
		}
		// Lowest confidence first, ties in the axioms' own order so that every run is the same
		Collections.sort(candidates, new Comparator<OWLAxiom>() {
			@Override
			public int compare(OWLAxiom a, OWLAxiom b) {
				int order = confidence(a).compareTo(confidence(b));
				return order != 0 ? order : a.compareTo(b);
			}
		});
		try {
			for (OWLAxiom axiom : candidates) {
				manager.removeAxiom(ontology, axiom);
				Reasoner reasoner = new Reasoner(ontology);
				boolean entailed = reasoner.isEntailed(axiom);
				reasoner.dispose();
				if (!entailed) {
					manager.addAxiom(ontology, axiom);
					continue;
				}
				log.info("Removed {}", axiom);
				if (removedAxiomLog != null) {
					removedAxiomLog.write((axiom + "\t" + confidence(axiom) + "\n").getBytes("UTF-8"));
				}
				if (snapShotDir != null) {
					manager.saveOntology(ontology, new RDFXMLOntologyFormat(), IRI.create(new File(snapShotDir, snapShotName)));
				}
			}
		} catch (IOException | OWLOntologyStorageException e) {
			throw new RuntimeException(e);
		}
	}

	private Double confidence(OWLAxiom axiom) {
		return confidences.get(axiom.getAxiomWithoutAnnotations());
	}
}
