/**
 * Sets the service's target namespace as this package's default XML namespace for JAXB.
 */
@XmlSchema(namespace = "http://cxf.updating.ralvito.fr/")
package fr.ralvito.updating.cxf;

import javax.xml.bind.annotation.XmlSchema;
