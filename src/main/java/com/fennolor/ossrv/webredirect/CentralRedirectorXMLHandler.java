/*
 * Walks a redirector XML document with SAX and copies link texts into a fresh data set. A central
 * element opens the scope. A links element inside it is accepted only when its name attribute
 * equals the app name given to the constructor, or always when that name is null. A link element
 * inside an accepted links element starts buffering character data, which goes to the setter
 * chosen by the link's name attribute when the link ends.
 */
package com.fennolor.ossrv.webredirect;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

class CentralRedirectorXMLHandler extends DefaultHandler {
	
	/**
	 * Nesting flags: links and link are matched only while the outer flag is set, so elements with
	 * these names outside a central element are ignored.
	 */
	private boolean in_centraltag = false;
	private boolean in_linkstag = false;
	private boolean in_linktag = false;
	
	/**
	 * Link kinds chosen by a link's name attribute; NONE means the buffered text is dropped.
	 */
	private final static int LINK_TYPE_NONE = 0;
	private final static int LINK_TYPE_VIDEO =1;
	private final static int LINK_TYPE_FAQ = 2;
	private final static int LINK_TYPE_RESOURCES = 3;
    private final static int LINK_TYPE_MIC_LOCATION = 4;
    private final static int LINK_TYPE_COMMAND_BLOCK_LIST = 5;
	
	private int in_linkType = LINK_TYPE_NONE;  
	private CentralRedirectorXMLDataSet m_centralRedirectorXMLDataSet = new CentralRedirectorXMLDataSet();
	private String mAppName = null;
	private StringBuilder m_linkText = new StringBuilder();
	
	public CentralRedirectorXMLHandler(String appName) {
	    mAppName = appName;
	}
	
	public CentralRedirectorXMLDataSet getParsedData()
	{
		return this.m_centralRedirectorXMLDataSet;
	}
	
	@Override
	public void startDocument() throws SAXException {
	    // Builds a new data set for each document, so a second parse with this handler does not
	    // mix in old values; the instance from the field initializer is returned only if no parse
	    // has started.
	    m_centralRedirectorXMLDataSet = new CentralRedirectorXMLDataSet();
	}
	
	@Override
	public void endDocument() throws SAXException {
	}
	
	@Override
	public void startElement(String namespaceURI, String localName, String qName, Attributes atts) throws SAXException {
	    if (localName.equals("central")) {
	        in_centraltag = true;
	    }
	    else if (localName.equals("links") && in_centraltag) {
	        // Example: with app name "X", a links element named "Y" leaves the flag false and its
	        // links are skipped; with a null app name every links element inside central is
	        // accepted.
	        if(mAppName != null) {
	            String nameAttrValue = atts.getValue("name");
	            if(mAppName.equals(nameAttrValue)) {
	                in_linkstag = true;
	            }
	        }
	        else  {
	            in_linkstag = true;
	        }
	        
	    }
	    else if (localName.equals("link") && in_linkstag) {
	        in_linktag = true;
	        // Clears text left over from the previous link before buffering this one.
	        m_linkText.setLength(0);
	        String nameAttrValue = atts.getValue("name");
	        if ("Videos".equals(nameAttrValue)) {
	            in_linkType = LINK_TYPE_VIDEO;
	        }
	        else if ("FAQ".equals(nameAttrValue)) {
	            in_linkType = LINK_TYPE_FAQ;
	        }
	        else if ("Resources".equals(nameAttrValue)) {
	            in_linkType = LINK_TYPE_RESOURCES;
	        }
	        else if ("MicLocation".equals(nameAttrValue)) {
	            in_linkType = LINK_TYPE_MIC_LOCATION;
	        }
	        else if ("CommandBlockList".equals(nameAttrValue)) {
	            in_linkType = LINK_TYPE_COMMAND_BLOCK_LIST;
	        }
	        else {
	            in_linkType = LINK_TYPE_NONE;
	        }
	    }
	}
	
	@Override
	public void endElement(String namespaceURI, String localName, String qName) throws SAXException {
	    if (localName.equals("central")) {
	        in_centraltag = false;
	    }
	    else if (localName.equals("links") && in_centraltag) {
	        in_linkstag = false;
	    }
	    else if (localName.equals("link") && in_linkstag) {
	        // A link with no text leaves its field's earlier value untouched; when two links share
	        // a name, the later non-empty one wins.
	        if (m_linkText.length() > 0) {
	            setLinkText(m_linkText.toString());
	        }
	        in_linktag = false;
	        // Resetting the kind makes stray text after this link map to nothing.
	        in_linkType = LINK_TYPE_NONE;
	    }
	}
	
	@Override
	public void characters(char[] ch, int start, int length) {
	    // Text is buffered only between a link's start and end, so whitespace between elements is
	    // never stored.
	    if (in_linktag) {
	        m_linkText.append(ch, start, length);
	    }
	}

	/* SAX may hand a link's text over in pieces: the whole text goes to its setter at the link's end */
	private void setLinkText(String text) {
	    if (in_linktag) {
	        if(in_linkType == LINK_TYPE_VIDEO) {
	            m_centralRedirectorXMLDataSet.setVideoUrl(text);
	        }
	        else if(in_linkType == LINK_TYPE_FAQ) {
	            m_centralRedirectorXMLDataSet.setFAQUrl(text);
	        }
	        else if(in_linkType == LINK_TYPE_RESOURCES) {
	            m_centralRedirectorXMLDataSet.setResourcesUrl(text);
	        }
	        else if(in_linkType == LINK_TYPE_MIC_LOCATION) {
	            m_centralRedirectorXMLDataSet.setMicLocationUrl(text);
	        }
	        else if(in_linkType == LINK_TYPE_COMMAND_BLOCK_LIST) {
	            m_centralRedirectorXMLDataSet.setCommandBlockListUrl(text);
	        }
	    }
	}
}
