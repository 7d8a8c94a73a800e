package com.norroren.obb;

public class XAPKFileColl {
	private final XAPKFile[] m_xAPKS;

    public XAPKFileColl(XAPKFile[] xAPKS) {
        m_xAPKS = xAPKS;
    }
    
    public XAPKFile[]	GetXApksArray(){
    	return m_xAPKS;
    }
    
    /**
     * Returns the first entry whose mIsMain equals isMain, or null when none matches.
     */
    public XAPKFile		GetXApk(boolean isMain){
    	for(int i = 0; i < m_xAPKS.length; ++i){
    		if(isMain == m_xAPKS[i].mIsMain)
    			return m_xAPKS[i];
    	}
    	return null;
    }
}
