package com.branerio.integrator.internal.ejb.cmp.hp;

import com.branerio.integrator.internal.ejb.cmp.WdiCmpDom;

/**
 * Top level of class deployment xml dom.
 */
public class HpWdiCmpDom extends WdiCmpDom {
    public static String CMP_DTD_LOCATION = "http://www.dtd-host.example/Products/wdi";
    public static String CMP_DTD_NAME = "wdi-hp-ejb-jar_4_0.dtd";
    // The following are specified for producing an valid DOCTYPE declaration
    // in the XTI document and also so that the deployment descriptor deply
    // tool can deploy the valid descriptor.
    public static String TOP_DOCTYPE_DESC = "-//BraneRio, Inc.//DTD TopLink for HP-AS//EN";
    /**
     * Built once when the class loads. Because the parts are public and non-final, reassigning
     * either of them later does not change this URL.
     */
    public static String TOP_DOCTYPE_URL = HpWdiCmpDom.CMP_DTD_LOCATION
        + "/" + HpWdiCmpDom.CMP_DTD_NAME;

    /**
     * Create a dom using the given class loader.
     * @param loader A ClassLoader.
     */
    public HpWdiCmpDom(ClassLoader loader) {
        super(loader);
    }
    /**
     * Return the url/base publicId for the dtd.
     * @return java.lang.String
     */
    public String getCmpDtdLocation() {
        // The getters return static fields, so any reassignment applies to every instance.
        return CMP_DTD_LOCATION;
    }
	/**
	 * Return the dtd name.
 	 * @return java.lang.String
	 */
	public String getCmpDtdName(){
		return CMP_DTD_NAME;
	}
    /**
     * Return the doctype desc.
     * @return java.lang.String
     */
    public String getTopDoctypeDesc() {
        return TOP_DOCTYPE_DESC;
    }
    /**
     * Return the doctype url.
     * @return java.lang.String
     */
    public String getTopDoctypeUrl() {
        return TOP_DOCTYPE_URL;
    }
    /**
     * Set the application's classloader to be used for CMP bean
     * class deployment etc.
     * @param loader The class loader
     */
    public void setLoader(ClassLoader loader) {
        super.setLoader(loader);
    }
}
