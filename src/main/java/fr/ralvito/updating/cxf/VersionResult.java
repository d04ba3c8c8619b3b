package fr.ralvito.updating.cxf;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Classe Java pour versionResult complex type.
 * 
 * <p>Le fragment de schéma spécifie le contenu attendu contenu dans cette classe.
 * 
 * <pre>
 * &lt;complexType name="versionResult">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="code" type="{http://www.w3.org/2001/XMLSchema}int"/>
 *         &lt;element name="infoVersions" type="{http://cxf.updating.ralvito.fr/}infoVersion" maxOccurs="unbounded" minOccurs="0" nillable="true"/>
 *         &lt;element name="nouvelleVersionAInstaller" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="version" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "versionResult", propOrder = {
    "code",
    "infoVersions",
    "nouvelleVersionAInstaller",
    "version"
})
public class VersionResult {

    // The code is a primitive int and a required element. When it is never set it is 0, and it is
    // always written out.
    protected int code;
    // With nillable set, null entries in the list are written as nil elements instead of being
    // dropped, so positions are kept.
    @XmlElement(nillable = true)
    protected List<InfoVersion> infoVersions;
    // This is optional in the schema, so it may be null after unmarshalling.
    protected String nouvelleVersionAInstaller;
    protected String version;

    /**
     * Obtient la valeur de la propriété code.
     * 
     */
    public int getCode() {
        return code;
    }

    /**
     * Définit la valeur de la propriété code.
     * 
     */
    public void setCode(int value) {
        this.code = value;
    }

    /**
     * Gets the value of the infoVersions property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the infoVersions property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getInfoVersions().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link InfoVersion }
     * 
     * 
     */
    public List<InfoVersion> getInfoVersions() {
        // The list is created on first access, so callers never get null. An absent and an empty
        // list look the same. There is no setter, so entries are added through the returned list.
        if (infoVersions == null) {
            infoVersions = new ArrayList<InfoVersion>();
        }
        return this.infoVersions;
    }

    /**
     * Obtient la valeur de la propriété nouvelleVersionAInstaller.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getNouvelleVersionAInstaller() {
        return nouvelleVersionAInstaller;
    }

    /**
     * Définit la valeur de la propriété nouvelleVersionAInstaller.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setNouvelleVersionAInstaller(String value) {
        this.nouvelleVersionAInstaller = value;
    }

    /**
     * Obtient la valeur de la propriété version.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getVersion() {
        return version;
    }

    /**
     * Définit la valeur de la propriété version.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setVersion(String value) {
        this.version = value;
    }

}
