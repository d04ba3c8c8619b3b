package fr.ralvito.updating.cxf;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Classe Java pour anonymous complex type.
 * 
 * <p>Le fragment de schéma spécifie le contenu attendu contenu dans cette classe.
 * 
 * <pre>
 * &lt;complexType>
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="return" type="{http://cxf.updating.ralvito.fr/}versionResult" minOccurs="0"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "getInfoVersionResponse", propOrder = {
    "_return"
})
public class GetInfoVersionResponse {

    // The underscore avoids the Java keyword, but the XML element is still "return", matching the
    // @WebResult name on UpdatingService.getInfoVersion. propOrder must keep the field name
    // "_return".
    @XmlElement(name = "return")
    protected VersionResult _return;

    /**
     * Obtient la valeur de la propriété return.
     * 
     * @return
     *     possible object is
     *     {@link VersionResult }
     *     
     */
    public VersionResult getReturn() {
        // This is null when the response had no return element, since that element is optional.
        return _return;
    }

    /**
     * Définit la valeur de la propriété return.
     * 
     * @param value
     *     allowed object is
     *     {@link VersionResult }
     *     
     */
    public void setReturn(VersionResult value) {
        this._return = value;
    }

}
