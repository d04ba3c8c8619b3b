/*
 * Declares the SOAP contract for the version lookup. Its one operation takes five strings, which
 * JAX-WS wraps into a GetInfoVersion request element, and returns a VersionResult carried in a
 * GetInfoVersionResponse element, all in the same target namespace. Callers get an implementation
 * of this interface as a proxy from UpdatingService_Service.
 */
package fr.ralvito.updating.cxf;

import javax.jws.WebMethod;
import javax.jws.WebParam;
import javax.jws.WebResult;
import javax.jws.WebService;
import javax.xml.bind.annotation.XmlSeeAlso;
import javax.xml.ws.RequestWrapper;
import javax.xml.ws.ResponseWrapper;

/**
 * Interface du service web de mise à jour.
 * 
 */
@WebService(targetNamespace = "http://cxf.updating.ralvito.fr/", name = "UpdatingService")
@XmlSeeAlso({
    // Listing the factory lets the JAXB context learn the request, response and result types and
    // their element declarations when the proxy is built.
    ObjectFactory.class
})
public interface UpdatingService {


    /**
     * 
     * @param component
     * @param environment
     * @param deploymentArea
     * @param applicationName
     * @param localeVersion
     * @return
     *     returns fr.ralvito.updating.cxf.VersionResult
     */
    @WebMethod
    @WebResult(name = "return", targetNamespace = "")
    @RequestWrapper(localName = "getInfoVersion", targetNamespace = "http://cxf.updating.ralvito.fr/", className = "fr.ralvito.updating.cxf.GetInfoVersion")
    @ResponseWrapper(localName = "getInfoVersionResponse", targetNamespace = "http://cxf.updating.ralvito.fr/", className = "fr.ralvito.updating.cxf.GetInfoVersionResponse")
    public VersionResult getInfoVersion(
        @WebParam(name = "applicationName", targetNamespace = "")
        String applicationName,
        @WebParam(name = "environment", targetNamespace = "")
        String environment,
        @WebParam(name = "deploymentArea", targetNamespace = "")
        String deploymentArea,
        @WebParam(name = "component", targetNamespace = "")
        String component,
        @WebParam(name = "localeVersion", targetNamespace = "")
        String localeVersion);

}
