/*
 * Treats each object subproperty axiom as an edge from subproperty to superproperty, using each
 * property's IRI text as the node key.
 */
package de.lormenia.utilities.owlsubpropertycycleremover.cycletype;

import org.semanticweb.owlapi.model.AxiomType;
import org.semanticweb.owlapi.model.OWLSubObjectPropertyOfAxiom;

public class SubPropertyOfCycleType implements CycleType <OWLSubObjectPropertyOfAxiom>{
	public AxiomType<OWLSubObjectPropertyOfAxiom> getEdgeType() {
		return AxiomType.SUB_OBJECT_PROPERTY;
	}

	public String getSubject(OWLSubObjectPropertyOfAxiom axiom) {
		// Nodes are keyed by IRI text, not by the entity's own string as for classes.
		return axiom.getSubProperty().asOWLObjectProperty().getIRI()+"";
	}

	public String getObject(OWLSubObjectPropertyOfAxiom axiom) {
		return axiom.getSuperProperty().asOWLObjectProperty().getIRI()+"";
	}
}
