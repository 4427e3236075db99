package com.a.a.license;

import com.license.client.ClientInfo;
import com.license.client.LicenseException;
import com.license.client.LicenseSession;
import com.a.a.model.LicenseLoader;

import java.io.StringReader;

/**
 * This class is used to provide in-memory license text as a license
 * source. The source is delimited with three curly braces each at the start
 * and end of the license. 
 */
public class InlineLicenseSource extends LicenseSource
{
    private String licenseText;

    public InlineLicenseSource(String data, LicenseSession settings,
            ClientInfo info) throws LicenseException
    {
        // Input must be wrapped in {{{ and }}}, so "{{{X}}}" yields the text "X". A null data
        // throws NullPointerException.
        if (!data.startsWith("{{{") || !data.endsWith("}}}"))
            throw new LicenseException(-509, 3006);
        licenseText = data.substring(3, data.length() - 3);
        super.setClientInfo(info);
        this.settings = settings;
        StringReader sreader = new StringReader(licenseText);
        parser = new LicenseLoader(sreader, this.settings);
        initialize();
    }

    @Override
    public final String getServerSpec()
    {
        // Rebuilds the delimited form, so the name matches the data that was passed in.
        return new StringBuilder().append("{{{").append(licenseText).append(
                "}}}").toString();
    }
}
