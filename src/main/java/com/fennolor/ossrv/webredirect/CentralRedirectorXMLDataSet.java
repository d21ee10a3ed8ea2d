/*
 * Holds the five link URLs read from the redirector XML, one field per link kind. The SAX handler
 * fills it through package-private setters, and the redirect service reads it back through the
 * getters.
 */
package com.fennolor.ossrv.webredirect;

class CentralRedirectorXMLDataSet 
{
	/**
	 * A field stays null until a link of its kind with non-empty text is parsed, so callers must
	 * treat null as "not provided".
	 */
	private String m_FAQUrl = null; 
	private String m_VideoUrl = null;
    private String m_ResourcesUrl = null;
    private String m_MicLocationUrl = null;
    private String m_CommandBlockListUrl = null;
	
	String getResourcesUrl() 
	{
		return m_ResourcesUrl;
	}
	
	void setResourcesUrl(String resourcesUrl) 
	{
		m_ResourcesUrl = resourcesUrl;
	}
	
	String getFAQUrl()
	{
		return m_FAQUrl;
	}
	
	void setFAQUrl(String faqUrl)
	{
		m_FAQUrl = faqUrl;
	}
	
	String getVideoUrl()
	{
		return m_VideoUrl;
	}
	
	void setVideoUrl(String videoUrl)
	{
		m_VideoUrl = videoUrl;
	}
	
    String getMicLocationUrl() 
    {
    	return m_MicLocationUrl;
    }
    
    void setMicLocationUrl(String micLocationUrl) 
    {
    	m_MicLocationUrl = micLocationUrl;
    }

    String getCommandBlockListUrl()
    {
        return m_CommandBlockListUrl;
    }

    void setCommandBlockListUrl(String url)
    {
        m_CommandBlockListUrl = url;
    }

}
