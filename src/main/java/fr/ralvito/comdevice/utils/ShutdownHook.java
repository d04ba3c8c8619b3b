/*
 * Thread whose start() override, not run(), does the exit cleanup on the calling thread: it stops
 * and destroys the Jetty server if one exists, then closes the socket held by RalvitoComDevice.
 */
package fr.ralvito.comdevice.utils;

import fr.ralvito.comdevice.RalvitoComDevice;
import fr.ralvito.comdevice.jetty.JettyServerInitializer;

import java.io.IOException;

import org.apache.log4j.Logger;

/**
 * Cette classe permet d'executer des taches a la sortie de l'application.
 */
public class ShutdownHook extends Thread {

    private static final Logger LOG=Logger.getLogger("ccd");

    @Override
    public synchronized void start(){
        super.start();
        LOG.info("exiting...");
        // Each step has its own try, so a Jetty failure still lets the socket be closed.
        try{
            if (JettyServerInitializer.getJettyServer()!=null){
                JettyServerInitializer.stop();
                LOG.info("jetty server stoppped.");
                JettyServerInitializer.destroy();
            }
        }catch(Exception exc){
            LOG.info("stopping jetty server",exc);
        }
        try{
            if (RalvitoComDevice.getSocketRunning()!=null){
                RalvitoComDevice.getSocketRunning().close();
            }
        }catch(IOException e){
            LOG.debug("SocketRunning close i/o error",e);
        }
    }
}
