package fr.ralvito.updating.cxf;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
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
 *         &lt;element name="applicationName" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="environment" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="deploymentArea" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="component" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="localeVersion" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "getInfoVersion", propOrder = {
    "applicationName",
    "environment",
    "deploymentArea",
    "component",
    "localeVersion"
})
public class GetInfoVersion {

    // With field access, JAXB reads and writes these fields directly. Each field name is therefore
    // the XML element name and must also appear in propOrder. Renaming a field without updating
    // propOrder stops the JAXB context from building.
    protected String applicationName;
    // Every element is optional in the schema, so a field left null is left out of the request
    // rather than sent empty.
    protected String environment;
    protected String deploymentArea;
    protected String component;
    // Request elements are written in propOrder order, which is the same order as the parameters
    // of UpdatingService.getInfoVersion.
    protected String localeVersion;

    /**
     * Obtient la valeur de la propriété applicationName.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getApplicationName() {
        return applicationName;
    }

    /**
     * Définit la valeur de la propriété applicationName.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setApplicationName(String value) {
        // Setters store the value as given, including null, and do no checking or trimming.
        this.applicationName = value;
    }

    /**
     * Obtient la valeur de la propriété environment.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getEnvironment() {
        return environment;
    }

    /**
     * Définit la valeur de la propriété environment.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setEnvironment(String value) {
        this.environment = value;
    }

    /**
     * Obtient la valeur de la propriété deploymentArea.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getDeploymentArea() {
        return deploymentArea;
    }

    /**
     * Définit la valeur de la propriété deploymentArea.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setDeploymentArea(String value) {
        this.deploymentArea = value;
    }

    /**
     * Obtient la valeur de la propriété component.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getComponent() {
        return component;
    }

    /**
     * Définit la valeur de la propriété component.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setComponent(String value) {
        this.component = value;
    }

    /**
     * Obtient la valeur de la propriété localeVersion.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getLocaleVersion() {
        return localeVersion;
    }

    /**
     * Définit la valeur de la propriété localeVersion.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setLocaleVersion(String value) {
        this.localeVersion = value;
    }

}
