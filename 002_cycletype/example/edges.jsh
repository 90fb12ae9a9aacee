import org.semanticweb.owlapi.apibinding.OWLManager;
import org.semanticweb.owlapi.model.*;
import de.lormenia.utilities.owlsubpropertycycleremover.cycletype.*;

OWLDataFactory f = OWLManager.getOWLDataFactory();
OWLSubClassOfAxiom sub = f.getOWLSubClassOfAxiom(f.getOWLClass(IRI.create("http://example.org/Dog")), f.getOWLClass(IRI.create("http://example.org/Animal")));
OWLSubObjectPropertyOfAxiom prop = f.getOWLSubObjectPropertyOfAxiom(f.getOWLObjectProperty(IRI.create("http://example.org/hasMother")), f.getOWLObjectProperty(IRI.create("http://example.org/hasParent")));
SubClassOfCycleType classes = new SubClassOfCycleType();
SubPropertyOfCycleType properties = new SubPropertyOfCycleType();
System.out.println(classes.getSubject(sub) + " -> " + classes.getObject(sub));
System.out.println(properties.getSubject(prop) + " -> " + properties.getObject(prop));
/exit
