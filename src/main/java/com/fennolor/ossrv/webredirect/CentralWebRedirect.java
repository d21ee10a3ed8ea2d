/*
 * Supplies link URLs for an app by downloading and parsing a redirector XML document on first
 * demand and caching the result in one shared instance. Callers get the instance through
 * instance(), call init with a context and app name, and then use the getters. While nothing is
 * cached, each getter triggers a download and parse, and it returns null when that fails. The app
 * name is passed to the handler so only the links block whose name attribute matches is read; if
 * init was never called, the name is null and every links block is read.
 */
package com.fennolor.ossrv.webredirect;

import android.content.Context;

import com.fennolor.lib.utility.CtUtilityLogger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public class CentralWebRedirect {
    private static final String TAG = "CentralWebRedirect";
    
    private Context m_context = null;
    /**
     * Created lazily by instance(); it is package-visible and not final, so code in this package
     * can read or replace it.
     */
    static CentralWebRedirect s_instance = null;
    
    private static final String REDIRECT_XML = "https://redirect.example/central/settings.xml";
    private CentralRedirectorXMLDataSet m_redirectorXMLData = null;
    private String mAppName = null;
    
    private CentralWebRedirect() {
        CtUtilityLogger.v(TAG, "create CentralWebRedirect");
    }

    public void init(Context context, String appName)
    {
        CtUtilityLogger.v(TAG, "init");
        // Only the first call takes effect: later calls with another context or app name are
        // ignored, so the name passed to the parser cannot change once set.
        if(m_context == null) {
            m_context = context.getApplicationContext();
            mAppName = appName;
        }
    }
    
    /**
     * Synchronized so that threads calling this at the same time get one shared instance.
     */
    public static synchronized CentralWebRedirect instance()
    {
        if(s_instance == null)
            s_instance = new CentralWebRedirect();
        
        return s_instance;
    }
    
    void parseRedirectorXML() 
    {
        try 
        {
            // When a system property with this key is set, it replaces the built-in address.
            URL redirectorXml = new URL(System.getProperty("com.fennolor.ossrv.webredirect.url", REDIRECT_XML));
            SAXParserFactory spf = SAXParserFactory.newInstance();
            // The handler matches on localName, which a parser that is not namespace-aware may
            // leave empty.
            spf.setNamespaceAware(true);
            SAXParser sp = spf.newSAXParser();
            XMLReader xr = sp.getXMLReader(); 
            // do not resolve external entities from the downloaded document
            try {
                xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
                xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            } catch (SAXException e) {
                // A rejected feature is only logged, and parsing still goes ahead.
                CtUtilityLogger.e(TAG, "parseRedirectorXML:" + e.getMessage());
            }
            // create handler
            CentralRedirectorXMLHandler myCentralRedirectorHandler = new CentralRedirectorXMLHandler(mAppName);
            // set handler
            xr.setContentHandler(myCentralRedirectorHandler); 
            
            URLConnection c = redirectorXml.openConnection();
            // Timeouts are in milliseconds: up to 5 s to connect and up to 10 s for each blocking
            // read.
            c.setConnectTimeout(5000);
            c.setReadTimeout(10000);
            // Try-with-resources closes the stream even when parsing throws.
            try (BufferedReader in = new BufferedReader(new InputStreamReader(c.getInputStream()))) {
                // parse the data
                xr.parse(new InputSource(in));
            }
            // get parsed data
            m_redirectorXMLData = myCentralRedirectorHandler.getParsedData();
        } catch (IOException e) {
            // On any failure the cache is not assigned and stays null, so the next getter call
            // tries the download again.
            CtUtilityLogger.e(TAG, "parseRedirectorXML:" + e.getMessage());
        } catch (SAXException e) {
            CtUtilityLogger.e(TAG, "parseRedirectorXML:" + e.getMessage());
        } catch (ParserConfigurationException e) {
            CtUtilityLogger.e(TAG, "parseRedirectorXML:" + e.getMessage());
        }
    }

    public String getDemoVideoURL()
    {
        // Example: if the first call fails to download, it returns null, and the next call retries
        // instead of using a cached failure.
        if(m_redirectorXMLData == null) {
            parseRedirectorXML();
        }
        
        return m_redirectorXMLData == null 
                ? null
                : m_redirectorXMLData.getVideoUrl();
    }
    
    public String getFAQURL()
    {
        if(m_redirectorXMLData == null) {
            parseRedirectorXML();
        }
        
        return m_redirectorXMLData == null 
                ? null
                : m_redirectorXMLData.getFAQUrl();
    }
    
    public String getResourcesURL()
    {
        if(m_redirectorXMLData == null) {
            parseRedirectorXML();
        }
        
        return m_redirectorXMLData == null 
                ? null
                : m_redirectorXMLData.getResourcesUrl();
    }

    public String getMicLocationURL() 
    {
        if(m_redirectorXMLData == null) {
            parseRedirectorXML();
        }
        
        return m_redirectorXMLData == null 
                ? null 
                : m_redirectorXMLData.getMicLocationUrl();
    }
    
    public String getCommandBlockListURL()
    {
        if(m_redirectorXMLData == null) {
            parseRedirectorXML();
        }

        return m_redirectorXMLData == null
                ? null
                : m_redirectorXMLData.getCommandBlockListUrl();
    }

}
