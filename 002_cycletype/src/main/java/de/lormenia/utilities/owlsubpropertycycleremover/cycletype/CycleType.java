/*
 * Reads one kind of axiom as directed edges: which axiom type, and each end's string key.
 */
package de.lormenia.utilities.owlsubpropertycycleremover.cycletype;

import org.semanticweb.owlapi.model.AxiomType;
import org.semanticweb.owlapi.model.OWLAxiom;

public interface CycleType <T extends OWLAxiom>{
	public AxiomType<T> getEdgeType();
	public String getSubject(T axiom);
	public String getObject(T axiom);
}
