/*
 * Treats each subclass axiom as an edge from subclass to superclass; both ends must be named
 * classes, since asOWLClass is applied to each.
 */
package de.lormenia.utilities.owlsubpropertycycleremover.cycletype;

import org.semanticweb.owlapi.model.AxiomType;
import org.semanticweb.owlapi.model.OWLSubClassOfAxiom;

public class SubClassOfCycleType implements CycleType <OWLSubClassOfAxiom>{
	public AxiomType<OWLSubClassOfAxiom> getEdgeType() {
		return AxiomType.SUBCLASS_OF;
	}

	public String getSubject(OWLSubClassOfAxiom axiom) {
		return axiom.getSubClass().asOWLClass()+"";
	}

	public String getObject(OWLSubClassOfAxiom axiom) {
		return axiom.getSuperClass().asOWLClass()+"";
	}
}
