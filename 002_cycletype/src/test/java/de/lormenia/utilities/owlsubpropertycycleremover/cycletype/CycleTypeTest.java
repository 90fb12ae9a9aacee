/*
 * Checks two CycleType implementations: each must report its edge axiom type and the subject and
 * object strings of an axiom between named entities. Each must also throw OWLRuntimeException for
 * an axiom whose subject is anonymous.
 */
package de.lormenia.utilities.owlsubpropertycycleremover.cycletype;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.Test;
import org.semanticweb.owlapi.apibinding.OWLManager;
import org.semanticweb.owlapi.model.AxiomType;
import org.semanticweb.owlapi.model.IRI;
import org.semanticweb.owlapi.model.OWLAxiom;
import org.semanticweb.owlapi.model.OWLClass;
import org.semanticweb.owlapi.model.OWLDataFactory;
import org.semanticweb.owlapi.model.OWLObjectProperty;
import org.semanticweb.owlapi.model.OWLRuntimeException;

public class CycleTypeTest {

	private final OWLDataFactory factory = OWLManager.getOWLDataFactory();

	/** Checks the edge of a named axiom, and that an axiom with an anonymous end throws. */
	private <T extends OWLAxiom> void assertEdge(CycleType<T> type, AxiomType<T> edgeType, T named, String subject, String object, T anonymous) {
		assertEquals(edgeType, type.getEdgeType());
		assertEquals(subject, type.getSubject(named));
		assertEquals(object, type.getObject(named));
		// Only an anonymous subject is exercised; an anonymous object is not tested.
		try {
			type.getSubject(anonymous);
			fail("anonymous subject");
		} catch (OWLRuntimeException expected) {
		}
	}

	@Test
	public void subClassOfIsAnEdgeBetweenNamedClasses() {
		OWLClass a = factory.getOWLClass(IRI.create("http://example.org/A"));
		OWLClass b = factory.getOWLClass(IRI.create("http://example.org/B"));
		// The class form expects IRIs in angle brackets. ObjectComplementOf(A) makes the subclass
		// side anonymous.
		assertEdge(new SubClassOfCycleType(), AxiomType.SUBCLASS_OF, factory.getOWLSubClassOfAxiom(a, b), "<http://example.org/A>",
				"<http://example.org/B>", factory.getOWLSubClassOfAxiom(factory.getOWLObjectComplementOf(a), b));
	}

	@Test
	public void subPropertyOfIsAnEdgeBetweenNamedProperties() {
		OWLObjectProperty p = factory.getOWLObjectProperty(IRI.create("http://example.org/p"));
		OWLObjectProperty q = factory.getOWLObjectProperty(IRI.create("http://example.org/q"));
		// The property form expects bare IRIs. ObjectInverseOf(p) makes the sub-property side
		// anonymous.
		assertEdge(new SubPropertyOfCycleType(), AxiomType.SUB_OBJECT_PROPERTY, factory.getOWLSubObjectPropertyOfAxiom(p, q), "http://example.org/p",
				"http://example.org/q", factory.getOWLSubObjectPropertyOfAxiom(factory.getOWLObjectInverseOf(p), q));
	}
}
