package fr.ralvito.updating.cxf;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlElementDecl;
import javax.xml.bind.annotation.XmlRegistry;
import javax.xml.namespace.QName;

/**
 * This object contains factory methods for each 
 * Java content interface and Java element interface 
 * generated in the fr.ralvito.updating.cxf package. 
 * <p>An ObjectFactory allows you to programmatically 
 * construct new instances of the Java representation 
 * for XML content. The Java representation of XML 
 * content can consist of schema derived interfaces 
 * and classes representing the binding of schema 
 * type definitions, element declarations and model 
 * groups.  Factory methods for each of these are 
 * provided in this class.
 * 
 */
@XmlRegistry
public class ObjectFactory {

    /**
     * These names must equal the localName and namespace of the request and response wrappers
     * declared on UpdatingService. Otherwise the wrapper elements do not match on the wire.
     */
    private final static QName _GetInfoVersion_QNAME = new QName("http://cxf.updating.ralvito.fr/", "getInfoVersion");
    private final static QName _GetInfoVersionResponse_QNAME = new QName("http://cxf.updating.ralvito.fr/", "getInfoVersionResponse");

    /**
     * Create a new ObjectFactory that can be used to create new instances of schema derived classes for package: fr.ralvito.updating.cxf
     * 
     */
    public ObjectFactory() {
    }

    /**
     * Create an instance of {@link InfoVersion }
     * 
     */
    public InfoVersion createInfoVersion() {
        // JAXB finds the bound classes through these factory methods, because UpdatingService
        // lists this factory in @XmlSeeAlso.
        return new InfoVersion();
    }

    /**
     * Create an instance of {@link VersionResult }
     * 
     */
    public VersionResult createVersionResult() {
        return new VersionResult();
    }

    /**
     * Create an instance of {@link GetInfoVersion }
     * 
     */
    public GetInfoVersion createGetInfoVersion() {
        return new GetInfoVersion();
    }

    /**
     * Create an instance of {@link GetInfoVersionResponse }
     * 
     */
    public GetInfoVersionResponse createGetInfoVersionResponse() {
        return new GetInfoVersionResponse();
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link GetInfoVersion }{@code >}
     * 
     */
    @XmlElementDecl(namespace = "http://cxf.updating.ralvito.fr/", name = "getInfoVersion")
    public JAXBElement<GetInfoVersion> createGetInfoVersion(GetInfoVersion value) {
        // The null scope makes this a global element declaration rather than one local to a type.
        return new JAXBElement<GetInfoVersion>(_GetInfoVersion_QNAME, GetInfoVersion.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link GetInfoVersionResponse }{@code >}
     * 
     */
    @XmlElementDecl(namespace = "http://cxf.updating.ralvito.fr/", name = "getInfoVersionResponse")
    public JAXBElement<GetInfoVersionResponse> createGetInfoVersionResponse(GetInfoVersionResponse value) {
        return new JAXBElement<GetInfoVersionResponse>(_GetInfoVersionResponse_QNAME, GetInfoVersionResponse.class, null, value);
    }

}
