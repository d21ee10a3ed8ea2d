package com.fennolor.ossrv.webredirect;

class CentralRedirectorXMLDataSet 
{
	private String m_FAQUrl = null; 
	private String m_VideoUrl = null;
    private String m_ResourcesUrl = null;
    private String m_MicLocationUrl = null;
    private String m_CommandBlockListUrl = null;
	
	String getResourcesUrl() 
	{
		return m_ResourcesUrl;
	}
	
	void setResourcesUrl(String ResourcesUrl) 
	{
		CentralRedirectorXMLDataSet.this.m_ResourcesUrl = ResourcesUrl;
	}
	
	String getFAQUrl()
	{
		return m_FAQUrl;
	}
	
	void setFAQUrl(String FAQUrl)
	{
		CentralRedirectorXMLDataSet.this.m_FAQUrl = FAQUrl;
	}
	
	String getVideoUrl()
	{
		return m_VideoUrl;
	}
	
	void setVideoUrl(String DemoVideoUrl)
	{
		CentralRedirectorXMLDataSet.this.m_VideoUrl = DemoVideoUrl;
	}
	
    String getMicLocationUrl() 
    {
    	return m_MicLocationUrl;
    }
    
    void setMicLocationUrl(String micLocationUrl) 
    {
    	CentralRedirectorXMLDataSet.this.m_MicLocationUrl = micLocationUrl;
    }

    String getCommandBlockListUrl()
    {
        return m_CommandBlockListUrl;
    }

    void setCommandBlockListUrl(String url)
    {
        CentralRedirectorXMLDataSet.this.m_CommandBlockListUrl = url;
    }

}
