/*
 * Mac implementation that keeps application data in a Work folder beside the directory holding the
 * running jar, and installs a launch agent plist copied from a classpath resource. The jar
 * directory is worked out once per instance: for a jar at /A/B/app.jar, jarPath is /A/B, basePath
 * is /A and the data directory is /A/Work. Startup installation writes the plist under
 * ~/Library/LaunchAgents only when it is absent.
 */
package fr.ralvito.comdevice.utils.impl;

import fr.ralvito.comdevice.RalvitoComDevice;
import fr.ralvito.comdevice.utils.FileUtils;
import fr.ralvito.comdevice.utils.interfaces.FileUtilsInterface;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import org.apache.log4j.Logger;

/**
 * Implementation de FileUtilsInterface pour Mac.
 */
final class FileUtilsMac implements FileUtilsInterface {
    
    private static final Logger LOG=Logger.getLogger("ccd");
	
	// instance
    private final String jarPath = getJarPath();
    /**
     * basePath is the parent of the directory where the jar is located.
     */
    private final String basePath;

    private static final String CONFIG_DIRECTORY="Work";

    FileUtilsMac(){
        // jarPath is already set here, since field initializers run before the constructor body.
        final File f=new File(jarPath);
        basePath=f.getParent();

    }

    @Override
	public String getApplicationDirectory(){
        return getBasePath()+File.separator+CONFIG_DIRECTORY;
    }

    @Override
	public File getApplicationFile(String fileName){
        return new File(getApplicationDirectory(),fileName);
    }

    private static String loadPlistXML() {
        StringBuilder file=new StringBuilder();
        // Lines are read with the platform default charset and each is rejoined with a newline; on
        // an IOException the text read so far is returned.
        try (InputStream is=RalvitoComDevice.class.getClassLoader().getResourceAsStream("StartupParameters.plist")) {
            LOG.info("is = "+(is!=null));
            BufferedReader in=new BufferedReader(new InputStreamReader(is));
            String line = null;
            while ((line=in.readLine())!= null){
            	file.append(line+"\n");
            }
        } catch (IOException e) {
            LOG.info("loadPlistXML",e);
        }
        return file.toString();
    }

    @Override
	public void installLaunchAtStartup(){
        try {
            final String userHome=System.getProperty("user.home");
            final File startupDir=new File(userHome+"/Library/LaunchAgents");
            LOG.info("userHome="+userHome);
            // mkdirs also creates Library if it is missing; its result is not checked.
            FileUtils.ensureDirectoriesExists(startupDir);
            LOG.info("statupDir="+startupDir.getAbsolutePath());

            final File startupFile=new File(startupDir.getAbsoluteFile()+"/fr.ralvito.comdevice.startAtLaunch.plist");
            // An existing plist is left untouched, so a changed resource is not reinstalled.
            if (!startupFile.exists()) {
                LOG.info("Installing .plist file in user StartupItems directory for automatic launch at system startup...");
                final PrintWriter out=new PrintWriter(new FileWriter(startupFile));
                out.println(loadPlistXML());
                out.close();
            }
            // Runs on every call, including when the file already existed.
            startupFile.setExecutable(true);
            LOG.info("startupFile="+startupFile.getAbsolutePath());
        } catch (final IOException exc) {
            LOG.error(exc);
        }
    }

    protected static String getJarPath() {
        // The code source location is a URL path, so characters such as spaces arrive
        // percent-encoded, e.g. %20.
        final String jarFile=FileUtilsUnix.class.getProtectionDomain().getCodeSource().getLocation().getPath();
        String decodedPath=jarFile;
        try {
            // URLDecoder turns '+' into a space, so a literal '+' is encoded first. If UTF-8 is
            // refused, the encoded path is kept.
            decodedPath = URLDecoder.decode(jarFile.replace("+","%2B"),"UTF-8");
        } catch (final UnsupportedEncodingException exc) {
            LOG.warn(exc);
        }
        final File f = new File(decodedPath);
        return f.getParent();
    }

    protected String getBasePath() {
        return basePath;
    }
	
}
