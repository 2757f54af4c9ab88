/*
 * Stand-in for ksoap2's SoapSerializationEnvelope (see org.ksoap2.SoapEnvelope): getResponse() is
 * the text of the first element inside the reply's method element.
 */
package org.ksoap2.serialization;

import org.ksoap2.SoapEnvelope;

public class SoapSerializationEnvelope extends SoapEnvelope {
    public boolean dotNet;

    public SoapSerializationEnvelope(int version) {
        super(version);
    }

    public Object getResponse() {
        return bodyIn instanceof SoapObject && ((SoapObject) bodyIn).getPropertyCount() > 0
                ? ((SoapObject) bodyIn).getProperty(0) : null;
    }
}
