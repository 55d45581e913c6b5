package com.adcolony.sdk;

/**
 * Stand-in for the AdColony SDK's app options: keeps the consent values it is given.
 */
public class AdColonyAppOptions {

    public String consentString;
    public boolean gdprRequired;

    public AdColonyAppOptions setGDPRConsentString(String consentString) {
        this.consentString = consentString;
        return this;
    }

    public AdColonyAppOptions setGDPRRequired(boolean required) {
        gdprRequired = required;
        return this;
    }
}
