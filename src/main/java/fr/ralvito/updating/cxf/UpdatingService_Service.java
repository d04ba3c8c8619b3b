/*
 * Builds JAX-WS client proxies for the update service. A static block resolves a default WSDL URL
 * once, when the class loads. The constructors without a URL pass that default and the SERVICE
 * name to Service, and the other constructors take a location or service name from the caller.
 * getUpdatingServicePort then asks Service for a proxy that implements UpdatingService, bound to
 * the UpdatingServicePort port.
 */
package fr.ralvito.updating.cxf;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.namespace.QName;
import javax.xml.ws.Service;
import javax.xml.ws.WebEndpoint;
import javax.xml.ws.WebServiceClient;
import javax.xml.ws.WebServiceFeature;

/**
 * Client du service web de mise à jour.
 * 
 */
@WebServiceClient(name = "UpdatingService", wsdlLocation = "file:/K:/CHR_webchr/CHR_ralvitoComDevice-swing/src/test/resources/wsdl/updating.wsdl", targetNamespace = "http://cxf.updating.ralvito.fr/")
public class UpdatingService_Service
    extends Service
{

    public final static URL WSDL_LOCATION;
    public final static QName SERVICE = new QName("http://cxf.updating.ralvito.fr/", "UpdatingService");
    public final static QName UpdatingServicePort = new QName("http://cxf.updating.ralvito.fr/", "UpdatingServicePort");
    static {
        // If the URL literal fails to parse, the error is only logged at INFO and url stays null.
        // WSDL_LOCATION is then null, and the constructors without a URL pass null to Service.
        URL url = null;
        try {
            url = new URL("file:/K:/CHR_webchr/CHR_ralvitoComDevice-swing/src/test/resources/wsdl/updating.wsdl");
        } catch (MalformedURLException e) {
            Logger.getLogger(UpdatingService_Service.class.getName()).log(Level.INFO, "Can not initialize the default wsdl from {0}", "file:/K:/CHR_webchr/CHR_ralvitoComDevice-swing/src/test/resources/wsdl/updating.wsdl");
        }
        // Assigned once, after the try, so the final field is set on both the success and the
        // failure path.
        WSDL_LOCATION = url;
    }

    public UpdatingService_Service(URL wsdlLocation) {
        super(wsdlLocation, SERVICE);
    }

    public UpdatingService_Service(URL wsdlLocation, QName serviceName) {
        super(wsdlLocation, serviceName);
    }

    public UpdatingService_Service() {
        super(WSDL_LOCATION, SERVICE);
    }

    public UpdatingService_Service(WebServiceFeature ... features) {
        super(WSDL_LOCATION, SERVICE, features);
    }

    public UpdatingService_Service(URL wsdlLocation, WebServiceFeature ... features) {
        super(wsdlLocation, SERVICE, features);
    }

    public UpdatingService_Service(URL wsdlLocation, QName serviceName, WebServiceFeature ... features) {
        super(wsdlLocation, serviceName, features);
    }

    /**
     * 
     * @return
     *     returns UpdatingService
     */
    @WebEndpoint(name = "UpdatingServicePort")
    public UpdatingService getUpdatingServicePort() {
        // The port QName and the UpdatingService interface together choose which port of the
        // loaded service the returned proxy talks to.
        return super.getPort(UpdatingServicePort, UpdatingService.class);
    }

    /**
     * 
     * @param features
     *     A list of {@link javax.xml.ws.WebServiceFeature} to configure on the proxy.  Supported features not in the <code>features</code> parameter will have their default values.
     * @return
     *     returns UpdatingService
     */
    @WebEndpoint(name = "UpdatingServicePort")
    public UpdatingService getUpdatingServicePort(WebServiceFeature... features) {
        return super.getPort(UpdatingServicePort, UpdatingService.class, features);
    }

}
