package fr.ralvito.comdevice.utils;

import fr.ralvito.updating.cxf.InfoVersion;

import java.util.Locale;

/**
 * Informations d'une version du store de ralvito.
 * 
 */
public class InfoVersionUtils extends InfoVersion {
    
    public static final String DELETE_OPTION="=delete";

    /**
     * Copies only version, fileName and localPath from the given instance.
     */
    public InfoVersionUtils(InfoVersion infoVersion){
        super();
        this.setVersion(infoVersion.getVersion());
        this.setFileName(infoVersion.getFileName());
        this.setLocalPath(infoVersion.getLocalPath());
    }

    @Override
    public String toString(){
        return "Version= "+this.version+", fileName="+this.fileName+", localPath="+this.localPath;
    }

    /**
     * Une l'option delete est representee par l'ajout à la fin du fileName ou du localPath de l'expression '=delete'
     */
    public boolean isOptionDelete(){
        String lowerFileName=fileName.toLowerCase(Locale.FRANCE);
        String lowerLocalPath=localPath.toLowerCase(Locale.FRANCE);
        return lowerFileName.endsWith(DELETE_OPTION)||lowerLocalPath.endsWith(DELETE_OPTION);
    }

    /**
     * Supprime les fin des fileName et localPath de l'expression =delete
     */
    public void cleanDelete(){
        String lowerFileName=fileName.toLowerCase();
        String lowerLocalPath=localPath.toLowerCase();
        if (lowerFileName.endsWith(DELETE_OPTION))
            fileName=fileName.substring(0,fileName.length()-DELETE_OPTION.length());
        if (lowerLocalPath.endsWith(DELETE_OPTION))
            localPath=localPath.substring(0,localPath.length()-DELETE_OPTION.length());
    }

}
